package callbacks;

/** Told when the user earns premium for this screen (markPremium) and after the premium state changed. */
public interface PremiumStateListener {
    void markPremium();

    void onPremiumRefresh();
}
