/*
 * Helpers that read a task's outcome on the spot and collect the JSON bodies GameServiceApp
 * recorded for one order.
 */
package hms.gameservice;

import static org.junit.Assert.fail;

import org.json.JSONObject;

import service.GameServiceApp;
import tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads tasks and what the service-app stand-in received.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * The result of an ended task, or its exception.
     */
    static Object outcome(Task task) {
        // The sentinel string remains when the task has not ended, because the listeners are then
        // only queued; a task that succeeded with null gives null, not the sentinel.
        final Object[] outcome = new Object[] {"not ended"};
        task.addOnSuccessListener(result -> outcome[0] = result).addOnFailureListener(e -> outcome[0] = e);
        return outcome[0];
    }

    static List<JSONObject> bodies(String order) {
        List<JSONObject> bodies = new ArrayList<>();
        for (GameServiceApp.Request request : GameServiceApp.getInstance().getRequests()) {
            if (request.order.equals(order)) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }

    /**
     * Waits up to five seconds for the service app to have received count requests of the order.
     */
    static List<JSONObject> awaitBodies(String order, int count) throws InterruptedException {
        // 100 tries 50 ms apart make the five seconds, and the returned list may hold more than
        // count bodies.
        for (int i = 0; i < 100; i++) {
            List<JSONObject> bodies = bodies(order);
            if (bodies.size() >= count) {
                return bodies;
            }
            Thread.sleep(50);
        }
        fail("the service app did not receive " + count + " x " + order);
        // Not reached, because fail throws.
        return null;
    }
}
