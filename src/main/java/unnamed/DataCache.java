package unnamed;

import java.util.Hashtable;

/**
 * Tracks downloads in three lists: names waiting to be requested (s_NameCache), queued byte ranges
 * (s_LoadingSpace) and names already requested (s_CacheData). A partly downloaded file is held in
 * s_DataCache under its path until its last part arrives.
 */
public final class DataCache
{
    private static ObjectList s_NameCache    = new ObjectList( 3, 5 );
    /**
     * This is a flat list of triples: name, then an Integer begin, then an Integer end. Every add
     * and remove moves three entries so that each triple stays aligned.
     */
    private static ObjectList s_LoadingSpace = new ObjectList( 3, 5 );
    private static ObjectList s_CacheData    = new ObjectList( 3, 5 );
    private static Hashtable s_DataCache    = new Hashtable();

    public final void requestAllNames()
    {
        while( s_NameCache.size() > 0 )
        {
            requestNextName();
        }
    }

    /**
     * Each call takes one step. While less than one whole triple is queued, a new name is
     * requested, but only if no requested name is still outstanding in s_CacheData. Otherwise the
     * next queued range is sent.
     */
    public final void update()
    {
        if( ( s_LoadingSpace == null ) || ( s_LoadingSpace.size() < 3 ) )
        {
            if( s_CacheData.size() > 0 ) return;

            requestNextName();
        }
        else
        {
            requestNextRange();
        }
    }

    private static boolean requestNextName()
    {
        synchronized( s_CacheData )
        {
            if( s_NameCache.size() > 0 )
            {
                String n = (String) s_NameCache.get( 0 );
                String path = n;
                String Fullpath = n;
                // The first request covers bytes 0 to 20480. Each later part is requested as a
                // window of the same size.
                Navigator.load( n, 0, 20480 );

                // The name moves from the waiting list to the requested list, so isCacheable will
                // not queue it again.
                s_NameCache.removeAt(0);
                s_CacheData.add( path );
                return true;
            }
        }
        return false;
    }

    public static void enqueueName( String path )
    {
        if( isCacheable( path ) )  s_NameCache.add( path );
    }

    public final void addName( String name )
    {
        if( isCacheable(name) )
        {
            s_NameCache.add( name );
        }
    }

    /**
     * A path is refused if it is waiting, already requested, or has a partial download held in
     * s_DataCache.
     */
    private static boolean isCacheable( String path )
    {
        if( isPending( path ) )
            return false;

        if( isReleased( path ) )
            return false;

        if (s_DataCache.containsKey( path))
            return false;

        return true;
    }

    /**
     * The path is dropped from the requested list before the finished bytes go to ObjectCache.
     * This method always returns true.
     */
    private static boolean saveToStore( byte[] data, String path)
    {
        synchronized( s_CacheData )
        {
            for ( byte i = 0; i < s_CacheData.size(); i++)
            {
                if ( path.equals( (String) s_CacheData.get(i)) )
                {
                    s_CacheData.removeAt(i);
                }
            }
        }
        ObjectCache.getInstance().setData(path, data);
        return true;
    }

    public final void clearRequested()
    {
        synchronized( s_CacheData )
        {
            s_CacheData.clear();
        }
    }

    public static boolean isPending( String path )
    {
        for( byte i = 0; i < s_NameCache.size(); ++i )
        {
            String t = (String) s_NameCache.get( i );
            if( path.equals( t ) )
                return true;
        }
        return false;
    }

    public static boolean isReleased( String path )
    {
        synchronized( s_CacheData )
        {
            for( byte i = 0; i < s_CacheData.size(); ++i )
            {
                String t = (String) s_CacheData.get( i );
                if( path.equals( t ) )
                    return true;
            }
        }
        return false;
    }

    // max_pack: 2 = more data follows, 0 = last part
    public final void store( byte[] data, String path, int offset, int size, short max_pack )
    {
        // Only max_pack values 2 and 0 are handled. Any other value leaves the cache and the
        // queues untouched.
        byte[] buf = (byte[]) s_DataCache.get( path );
        if( buf == null )
        {
            if( max_pack == 2 ) {
                s_DataCache.put( path, data );
                // The next window starts at size. For example, size 20480 queues the range 20480
                // to 40960.
                enqueueRange( path, size, size + 20480 );
                return;
            } else if( max_pack == 0 ) {
                saveToStore( data, path );
                return;
            }
        }
        else
        {
            // The new buffer is offset + data.length bytes long, so offset must equal the number
            // of bytes already held. For example, 20480 held plus a 20480-byte part at offset
            // 20480 gives 40960.
            byte[] temp_buf = new byte[ offset + data.length ];
            System.arraycopy( buf, 0, temp_buf, 0, buf.length );
            System.arraycopy( data, 0, temp_buf, offset, data.length );
            if( max_pack == 2 )
            {
                s_DataCache.put( path, temp_buf );
                enqueueRange( path, size, size + 20480 );
                return;
            }
            else if( max_pack == 0 )
            {
                // The entry is removed before saving, so a later download of the same path starts
                // with a fresh buffer.
                s_DataCache.remove( path );
                saveToStore( temp_buf, path );
            }
        }
    }

    private static void enqueueRange( String name, int begin, int end )
    {
        synchronized( s_LoadingSpace )
        {
            s_LoadingSpace.add( name );
            s_LoadingSpace.add( new Integer(begin) );
            s_LoadingSpace.add( new Integer(end) );
        }
    }

    private static boolean requestNextRange()
    {
        synchronized( s_LoadingSpace )
        {
            if( s_LoadingSpace.size() >= 3 )
            {
                Navigator.load( (String) s_LoadingSpace.get( 0 ), ((Integer) s_LoadingSpace.get( 1 )).intValue(), ((Integer) s_LoadingSpace.get( 2 )).intValue());
                s_LoadingSpace.removeAt(0);
                s_LoadingSpace.removeAt(0);
                s_LoadingSpace.removeAt(0);
                return true;
            }
            return false;
        }
    }

    public final void requestAllRanges()
    {
        synchronized( s_LoadingSpace )
        {
            while( s_LoadingSpace.size() > 0 )
            {
                requestNextRange();
            }
        }
    }

    public final void cancel( String path )
    {
        synchronized( s_CacheData )
        {
            String t;
            for( int i = 0; i < s_CacheData.size(); ++i )
            {
                t = (String) s_CacheData.get( i );
                if( t.equals( path ) )
                    s_CacheData.removeAt(i);
            }
        }
        synchronized( s_LoadingSpace )
        {
            // The loop steps one triple at a time. The bound size - 2 keeps a whole triple
            // available from i onward.
            for( int i = 0; i < s_LoadingSpace.size() - 2; i += 3 )
            {
                String t = (String) s_LoadingSpace.get( i );
                if( t.equals( path ) )
                {
                    s_LoadingSpace.removeAt(i);
                    s_LoadingSpace.removeAt(i);
                    s_LoadingSpace.removeAt(i);
                }
            }
        }
    }

    /**
     * Empties every list and drops all partial downloads.
     */
    public final void clearAll()
    {
        s_NameCache.clear();
        s_LoadingSpace.clear();
        s_CacheData.clear();
        s_DataCache.clear();
    }
}
