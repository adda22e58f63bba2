package unnamed;

public class TradeState {
}
