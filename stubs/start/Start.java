package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: the stand-in server as its own process (standin.StandInProcess, on the test class path), then the app
 * under Robolectric with the page player reading standard input (StartPage).
 */
public class Start {

    public static void main(String[] args) throws Exception {
        Class.forName("standin.StandInProcess").getMethod("ensureStarted").invoke(null);
        Result result = JUnitCore.runClasses(StartPage.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
