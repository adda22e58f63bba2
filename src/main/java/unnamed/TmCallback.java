package unnamed;

public interface TmCallback {
   void onResult(GameContext2 context);
}
