package billing;

/**
 * Stand-in for the carrier's SMS billing service, which is not available here. Every message is
 * answered as not charged, so no purchase ever goes through; only a test's own call to
 * payNextForTest() makes the next answer a charge.
 */
public final class SmsBilling
{
    private static int paidAnswers;

    /** Sends the purchase message; true when the carrier charged it. */
    public static synchronized boolean send(String serviceCode)
    {
        if (paidAnswers > 0) {
            paidAnswers--;
            return true;
        }
        return false;
    }

    /** For tests only: the next message is answered as charged. */
    public static synchronized void payNextForTest()
    {
        paidAnswers++;
    }
}
