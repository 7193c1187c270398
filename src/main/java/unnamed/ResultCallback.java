/*
 * Single-method callback through which a DecisionResult is delivered.
 */
package unnamed;

public interface ResultCallback {

    void onResult(DecisionResult decisionResult);

}
