package unnamed;

import billing.SmsBilling;

/**
 * The purchases bought by SMS, by offer: 0 five revives, 1 the full game (two messages), 4 merit.
 * They are kept in record 1 of the save store, apart from the game itself, so a new game keeps
 * the full game.
 */
public final class Player
{
    /** 0 idle, 1 sending, 2 sent, 3 failed. */
    public static int sendStatus;
    /**
     * Counts indexed by offer; offers 2 and 3 have no service code.
     */
    public static int[] purchases = new int[5];
    /** Messages an offer takes. */
    public static int[] limits = { 1, 2, 1, 1, 1 };
    private static final String[] serviceCodes = { "REVIVE5", "FULLGAME", "", "", "MERIT" };

    /** Sends the message for the offer on screen; the outcome arrives in sendStatus. */
    public static void clear()
    {
        // Read once, so a later change of cameraMode cannot change which offer the thread credits.
        final int offer = GameManager.instance().cameraMode;
        sendStatus = 1;
        // The send runs on its own thread; callers poll sendStatus for the outcome.
        new Thread() {
            public void run()
            {
                if (SmsBilling.send(serviceCodes[offer])) {
                    purchases[offer]++;
                    commit();
                    sendStatus = 2;
                } else {
                    sendStatus = 3;
                }
            }
        }.start();
    }

    /** Stores the purchases. */
    public static void commit()
    {
        byte[] data = new byte[purchases.length];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) purchases[i];
        Draw.writeRecord(1, data);
    }

    /** A new game: the revives and merit bought go, the full game stays. */
    public static void reset()
    {
        sendStatus = 0;
        for (int i = 0; i < purchases.length; i++) {
            // Index 1, the full game, survives a new game.
            if (i != 1)
                purchases[i] = 0;
        }
    }

    public static void beginSave()
    {
        commit();
    }

    public static void beginLoad()
    {
        byte[] data = Draw.readRecord(1);
        // A missing record leaves every count as it is; a shorter one leaves the counts past its
        // end.
        for (int i = 0; data != null && i < data.length && i < purchases.length; i++)
            purchases[i] = data[i];
    }
}
