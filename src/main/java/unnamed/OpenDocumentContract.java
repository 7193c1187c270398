/*
 * Activity result contract that asks the system for openable content of a given MIME type and
 * returns the Uri of the chosen content. The untyped createIntent and getSynchronousResult cast
 * their input to the MIME type string and forward it to the typed versions.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenDocumentContract extends SingleResultContract {
    public Intent createInputIntent(final Context context, final String input) {
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(input, "input");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input);
        Preconditions4.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_GET…          .setType(input)");
        return intent;
    }

    @Override
    public Intent createIntent(final Context context, final Object input) {
        // The input must be a String; any other type throws ClassCastException.
        return createInputIntent(context, (String) input);
    }

    @Override
    public SingleResultContract.SynchronousResult getSynchronousResult(final Context context, final Object input) {
        return getSynchronousResultFor(context, (String) input);
    }

    public final SingleResultContract.SynchronousResult getSynchronousResultFor(final Context context, final String input) {
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(input, "input");
        // Returns null after the argument checks, whatever the MIME type.
        return null;
    }

    @Override
    public final Uri parseResult(final int resultCode, final Intent intent) {
        Intent resultIntent;
        // Any code other than RESULT_OK, or a null intent, gives a null Uri.
        if (resultCode == Activity.RESULT_OK) {
            resultIntent = intent;
        } else {
            resultIntent = null;
        }
        Uri data;
        if (resultIntent != null) {
            data = resultIntent.getData();
        } else {
            data = null;
        }
        return data;
    }
}
