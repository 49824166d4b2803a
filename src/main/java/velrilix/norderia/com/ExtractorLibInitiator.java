package velrilix.norderia.com;

/**
 * Holds the one Communicator in a static field; it stays null until init runs, and each later call
 * to init replaces it.
 */
public class ExtractorLibInitiator {

    private static Communicator communicator;

    public static void init(Communicator communicator) {
        ExtractorLibInitiator.communicator = communicator;
    }

    public static Communicator getCommunicator() {
        return communicator;
    }
}
