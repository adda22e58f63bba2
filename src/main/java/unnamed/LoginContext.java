package unnamed;

// A pay form waiting for the player to sign in again (LoginCallback2 re-enters it).
final class LoginContext {
    RechargeScreen3 screen;
}
