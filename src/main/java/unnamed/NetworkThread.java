/*
 * Background worker that drains two shared queues: outgoing PacketReader messages and
 * ResourceLoader tasks. Other threads add to them through enqueue and addTask, and enqueue and
 * wakeUp notify the loop waiting on pendingMessages. While GameFlags.paused is true, each pass
 * waits up to 5 seconds if both queues are empty, moves new load tasks into updateTasks, retries
 * loaders from newest to oldest, then sends at most one packet. Otherwise the pass only checks the
 * connection timeout and sleeps 500 ms. Both write paths lock the connection's output stream.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

public final class NetworkThread extends Thread {
   public static Vector pendingMessages = new Vector();
   private static NetworkConnection connection;
   public boolean stopped;
   /**
    * Number of loop passes that skip loader work after a slow load.
    */
   private int cooldown;
   private static ObjectList updateTasks = new ObjectList();
   private static ObjectList loadTasks = new ObjectList();

   public NetworkThread(NetworkConnection connection) {
      NetworkThread.connection = connection;
   }

   public static void clearQueue() {
      pendingMessages.removeAllElements();
   }

   private boolean sendPacket(PacketReader packet) {
      synchronized(connection.getOutput()) {
         try {
            // SceneController may handle the packet itself; then nothing is written, and the send
            // counts as success.
            if (SceneController.getInstance().handlePacket(packet)) {
               return true;
            } else {
               DataOutputStream output = connection.getOutput();
               // 12-byte header: total length, 2, sub type, message type, sequence, flags, status
               byte[] buffer = new byte[12 + packet.getPayloadSize()];
               if (packet.data != null) {
                  // For 20 data bytes, the length field is 32.
                  System.arraycopy(ByteCodec.shortToBytes((short)(packet.data.length + 12)), 0, buffer, 0, 2);
               } else {
                  System.arraycopy(ByteCodec.shortToBytes((short)12), 0, buffer, 0, 2);
               }

               buffer[2] = 2;
               buffer[3] = packet.getSubType();
               // ByteCodec produces the multi-byte fields placed at bytes 4 to 5 and 6 to 9.
               System.arraycopy(ByteCodec.shortToBytes(packet.getMsgType()), 0, buffer, 4, 2);
               System.arraycopy(ByteCodec.intToBytes(packet.getSequence()), 0, buffer, 6, 4);
               buffer[10] = packet.getFlags();
               buffer[11] = packet.getStatus();
               if (packet.data != null) {
                  System.arraycopy(packet.data, 0, buffer, 12, buffer.length - 12);
               }

               output.write(buffer);
               output.flush();
               return true;
            }
         } catch (Exception e) {
            e.printStackTrace();
            // On an error while currentState is 1, the scene is resumed and the connection is
            // dropped. Either way false is returned, so the caller in run can try again.
            if (SceneController.getInstance().currentState == 1) {
               SceneController.getInstance().resume();
               connection.disconnect();
            }

            return false;
         }
      }
   }

   public static boolean writeBytes(byte[] bytes) {
      synchronized(connection.getOutput()) {
         try {
            connection.getOutput().write(bytes);
            connection.getOutput().flush();
            return true;
         } catch (Exception e) {
            e.printStackTrace();
            if (SceneController.getInstance().currentState == 1) {
               SceneController.getInstance().resume();
               connection.disconnect();
            }

            return false;
         }
      }
   }

   public final void run() {
      // The loop runs while GameFlags.soundOn is true; stopped is checked after each wait and
      // after each error.
      while(GameFlags.soundOn) {
         try {
            if (GameFlags.paused) {
               synchronized(pendingMessages) {
                  if (pendingMessages.isEmpty() && loadTasks.isEmpty()) {
                     // The wait is timed, so the loop also wakes without a notify.
                     pendingMessages.wait(5000L);
                  }
               }

               if (this.stopped) {
                  break;
               }

               // Pending load tasks are moved into updateTasks, which only this loop reads.
               while(loadTasks.size() > 0) {
                  Object task = loadTasks.get(0);
                  updateTasks.add(task);
                  loadTasks.removeAt(0);
               }

               if (this.cooldown > 0) {
                  this.cooldown--;
               } else {
                  long start = System.currentTimeMillis();

                  // Iterating from the end keeps removeAt(i) from shifting entries not yet
                  // visited. When DisplayConfig.visible is false, only one loader runs per pass,
                  // and if it took over 50 ms the next 10 passes skip loader work.
                  for(int i = updateTasks.size() - 1; i >= 0; --i) {
                     System.currentTimeMillis();
                     ResourceLoader loader = (ResourceLoader)updateTasks.get(i);
                     loader.retry();
                     updateTasks.removeAt(i);
                     if (!DisplayConfig.visible) {
                        if (System.currentTimeMillis() - start > 50L) {
                           (new StringBuffer("load->->")).append(System.currentTimeMillis() - start).toString();
                           this.cooldown = 10;
                        }
                        break;
                     }
                  }
               }

               if (pendingMessages.size() > 0) {
                  PacketReader packet = (PacketReader)pendingMessages.elementAt(0);
                  pendingMessages.removeElementAt(0);
                  int attempt = 0;

                  // up to two attempts per packet
                  while(attempt < 2 && !this.sendPacket(packet)) {
                     ++attempt;
                  }
               }
            } else {
               connection.checkTimeout();
               sleep(500L);
            }
         } catch (Exception e) {
            e.printStackTrace();
            if (this.stopped) {
               break;
            }
         }
      }

   }

   public static void enqueue(PacketReader packet) {
      synchronized(pendingMessages) {
         pendingMessages.addElement(packet);
         pendingMessages.notify();
      }
   }

   public static void addTask(ResourceLoader loader) {
      loadTasks.add(loader);
   }

   public final void sendPing() {
      PacketReader packet;
      (packet = new PacketReader()).setSequence(0);
      // A ping carries message type 4352, sequence 0 and no payload, and is written directly
      // instead of going through the queue.
      packet.setMsgType((short)4352);
      packet.setPayloadSize((short)0);
      this.sendPacket(packet);
   }

   /**
    * Notifies only when loader work is pending, waking the loop before its 5 second wait ends.
    */
   public static void wakeUp() {
      synchronized(pendingMessages) {
         if (updateTasks.size() > 0 || loadTasks.size() > 0) {
            pendingMessages.notify();
         }

      }
   }
}
