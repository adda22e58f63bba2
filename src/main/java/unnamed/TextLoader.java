/*
 * Loads text resources: a numbered string table, a short-lived cache of word files, paragraph
 * files, the FAQ and a binary startup config. readResource reads from the JAR first and falls back
 * to TextUtil.LoadBytes. readText then drops the first three bytes and decodes the rest as UTF-8.
 * All cached state sits in static fields, reached through a lazily created singleton.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextLoader {
    private static TextLoader instance;
    private static TextResource faqFile;
    private static String[] texts;
    /**
     * Ten-slot cache for txt/wd files, so index must be 0 to 9.
     */
    private static String[] wordCache=new String[10];
    /**
     * Calls left before each cached word is dropped. getWord resets a slot to 10, and tickCache
     * counts it down.
     */
    private static int[] wordTimers=new int[10];

    TextLoader() {
    }

    public static String getWord(int index,int width){
        if(wordCache[index]==null){
            String word="txt/wd/"+index+".txt";
            String txt=TextLoader.getInstance().readText(word);
            // Keeps only element 1 of the wrapped result.
            wordCache[index]=TextUtil.wrapText(txt, TextUtil.font, 50000, true)[1];
        }
        wordTimers[index]=10;
        return wordCache[index];
    }
    /**
     * Meant to run once per step. A word not requested for 10 calls is released and reloaded on
     * its next use.
     */
    public static void tickCache(){
        for(int i=0;i<wordTimers.length;i++){
            if(wordTimers[i]>0){
                wordTimers[i]--;
                if(wordTimers[i]<=0){
                    wordCache[i]=null;
                }
            }
        }
    }
    /**
     * 直接读取文件
     * @param fileName
     * @return
     */
    public  final String readText(String fileName){
        byte[] buffer=this.readResource(fileName, false);
        return decodeBody(buffer);
    }
    /**
     * Text ids in txt/0.txt. getFactor maps a mask bit to one of these ids.
     */
    private static byte[] factors = new byte[] { 1, 2, 3, 4, 5 };

    /**
     * 读取 txt/0.txt 中指定 ID 的文本
     *
     * @param id
     *            ID号
     * */
    public static String getText(int id) {
        //文本一次性读取再分割
        if (texts == null) {
            // The whole table is read and wrapped once and cached in texts, and ids index that
            // array.
            String bs="txt/"+0+".txt";
            String content=getInstance().readText(bs);
            texts=TextUtil.wrapText(content, TextUtil.font, 50000);
            if (texts == null) {
                return "";
            }
        }
        return texts[id].trim();
    }
    
    /**
     * Bits 1, 2, 4 and 8 map to factors 2, 3, 4 and 1; any other mask gives 5.
     */
    public static byte getFactor(byte mask){
        switch (mask) {
        case 1:
            return factors[1];
        case 2:
            return factors[2];
        case 4:
            return factors[3];
        case 8:
            return factors[0];
        }
        return factors[4];
    }
    
    public static String describeMask(byte mask){
        String str="";
        // With all four bits set, a single combined label is returned instead of each text.
        if(mask==0xf){
            return "所有国家";
        }
        
        // Each set bit adds its text followed by a separator, and the trailing separator is cut
        // afterwards. For example, mask 5 yields getText(2) and getText(4) joined by one
        // separator.
        if((mask & 0x1) == 1){
            str+=getText(getFactor((byte) 1))+"，";
        }
        if((mask & 0x2)>>1 == 1){
            str+=getText(getFactor((byte) 2))+"，";
        }
        if((mask & 0x4)>>2 == 1){
            str+=getText(getFactor((byte) 4))+"，";
        }
        if((mask & 0x8)>>3 == 1){
            str+=getText(getFactor((byte) 8))+"，";
        }
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * 去除读取的文本文件文件头
     *
     * @param emptyString
     *            byte[]
     * */
    public static String decodeBody(byte[] emptyString) {
        String text = null;
        try {
            // The first three bytes are skipped as a header. A null array, one shorter than three
            // bytes, or a decoding error returns null.
            byte[] buffer = new byte[emptyString.length - 3];

            System.arraycopy(emptyString, 3, buffer, 0, buffer.length);
            
            text = new String(buffer, "UTF-8");
        } catch (Exception e) {
            return null;
        }
        return text.substring(0, text.length());
    }

    /**
     * 获取单例
     */
    public static TextLoader getInstance() {
        if (instance == null) {
            instance = new TextLoader();
        }
        return instance;
    }

    /**
     * 读取 gs.ini 配置，读取失败时使用默认值
     * */
    public final void loadConfig() {
        // Fields are read in a fixed order that must match the gs.ini layout, and one string field
        // is read and discarded. The image memory budget is read in megabytes and one tenth of it
        // is stored in bytes; for example, 20 gives 2,097,152. On any failure only serverShortN,
        // loginState, serverRegion and monitorEnabled are reset, and values read before the
        // failure stay set.
        try {
            InputStream fis = this.getClass().getResourceAsStream("/" + "gs.ini"); 
            DataInputStream dis = new DataInputStream(fis);
            GameConfig.serverShortN = dis.readShort();
            GameConfig.loginState=dis.readByte();
            GameConfig.serverRegion = dis.readByte();
            // 跳过的字符串字段
            dis.readUTF();
            // A stored 0 enables the flag; debugEnabled and soundEnabled follow the same rule.
            GameConfig.monitorEnabled = (dis.readByte() == 0);
            // 论坛网址
            GameConfig.forumSite = dis.readUTF();
            // 官网网址
            GameConfig.officialSite = dis.readUTF();
            
            for(int i=0;i<GameConfig.serverIds.length;i++){
                GameConfig.serverIds[i]=dis.readInt();
            }
            GameConfig.buildFlag = (byte) dis.readInt();
            int value = dis.readInt();
            
            // Client版本id
            GameConfig.clientVersion = value;
            GameConfig.serverFlagJ = dis.readInt();
            GameConfig.serverFlagK = dis.readInt();
            GameConfig.serverFlagL = dis.readInt();
            GameConfig.serverFlagM = dis.readInt();
            //图片内存大小
            ObjectCache cm = ObjectCache.getInstance();
            cm.maxBytes = (dis.readInt() << 10 << 10) / 10;
            
            GameConfig.debugEnabled = (dis.readInt() == 0);
            GameConfig.soundEnabled = (dis.readInt() == 0);
        } catch (Exception e) {
            //当读不到这个gs.ini文件的时候赋值写入的代码
            GameConfig.serverShortN = 0;
            GameConfig.loginState=0;
            GameConfig.serverRegion = 1;
            GameConfig.monitorEnabled=false;
        }
    }

    /**
     * 读取资源文件类
     * @param _url String 文件名字字符串
     * @param detect boolean 为 true 时找不到文件不做记录
     * @return byte[]
     * */
    public final byte[] readResource(String _url,boolean detect) {
        byte[] result = null;
        // 首先尝试打包读取
        try {
            InputStream in = getClass().getResourceAsStream(
                    "/" + _url);
            DataInputStream dis = new DataInputStream(in);
            result = UiHelper.readAllBytes(dis);
            return result;
        } catch (Exception e) {
            // 以 x 结尾的文件不再继续查找
            if (_url.substring(_url.length() - 1).equals("x")) {
                return null;
            }
            result = TextUtil.LoadBytes(_url);
            if (result == null) {
                    if(!detect)
                        DataCache.enqueueName(_url);
            }
        }
        return result;
    }

    /**
     * 读取文件中的段落，样式例如
     * <p>第一段 "<p>"标记</p> 结束标记
     * @param url 解析指定的文件
     * @return
     */
    public static String[][] loadParagraphs(String url) {
        String content = TextLoader.getInstance().readText(url);
        String[][] pragaras = null;
        if(content==null){
        	return pragaras;
        }
        // 句子数组
        String[] sentences = null;
        //解析标签的位置指针
        int pos = 0;
        int endpos = 0;
        Vector v = new Vector();
        // Collects the text between each <p> and the next </p>, searching on from the previous
        // close tag. The scan stops at the first open tag without a match.
        do {
            //开始标签
            pos = content.indexOf("<p>", endpos);
            endpos = content.indexOf("</p>", pos);
            if (pos != -1 && endpos != -1) {
                String pragara = content.substring(pos + 3, endpos);
                v.addElement(pragara);
            }
        } while (pos != -1 && endpos != -1);
        //string段落
        String[] ss = new String[v.size()];
        for (int j = 0; j < ss.length; j++) {
            ss[j] = (String) v.elementAt(j);
        }
        sentences = ss;
        //段落结构
        pragaras = new String[sentences.length][];
        for (int i = 0; i < pragaras.length; i++) {
            // Each paragraph is wrapped into lines separately, giving one line array per
            // paragraph.
            pragaras[i] = TextUtil.wrapText(sentences[i], 
                    TextUtil.font, 50000);
        }
        return pragaras;
    }

    /**
     * 载入文本数据
     * */
    public static void loadFaq() {
    	if(faqFile==null){
    		faqFile = new TextResource("txt/faq.txt", true, (byte) 0);
    	}
    }

    /**
     * 获取文本数据
     */
    public static String[] getFaq() {
        // Creates the resource on demand so getFaq works without loadFaq. After releaseFaq, the
        // next call reloads it.
        if (faqFile==null) {
        	faqFile = new TextResource("txt/faq.txt", true, (byte) 0);
        }

        // 获取faq.txt读取内容
        if (faqFile != null) {
            return faqFile.getLines();
        }
        return null;
    }

    /**
     * 释放所有数据
     * */
    public static void releaseFaq() {
        if (faqFile != null) {
            faqFile.release();
        }
        faqFile = null;
    }
}
