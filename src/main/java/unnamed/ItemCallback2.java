package unnamed;

public interface ItemCallback2 extends Consumer {
    void onItemSelected(ItemInfo2 info);
}
