package unnamed;

public class PetInfo {
}
