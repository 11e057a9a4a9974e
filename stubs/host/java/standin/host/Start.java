// Stand-in for the phone and the Dart side: the start (scripts/start). It runs the app under
// Robolectric and feeds the host the commands typed on stdin, one a line, until quit or the end.
package standin.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Start extends Phone {

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        boolean typed = System.console() != null;
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !host.quitting() && (line = in.readLine()) != null; ) {
            if (!typed) {
                System.out.println("> " + line);
            }
            host.exec(line);
        }
    }

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Start.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
