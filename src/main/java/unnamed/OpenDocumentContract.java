package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a GET_CONTENT picker for openable content of the given MIME type. The result is the chosen
 * Uri or null.
 */
public class OpenDocumentContract extends SingleResultContract {
    public Intent createInputIntent(final Context context, final String input) {
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(input, "input");
        Intent type = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(input);
        Preconditions4.checkNotNullExpressionValue(type, "Intent(Intent.ACTION_GET…          .setType(input)");
        return type;
    }

    @Override
    public Intent createIntent(final Context context, final Object input) {
        return createInputIntent(context, (String) input);
    }

    @Override
    public SingleResultContract.SynchronousResult getSynchronousResult(final Context context, final Object input) {
        return getSynchronousResultFor(context, (String) input);
    }

    public final SingleResultContract.SynchronousResult getSynchronousResultFor(final Context context, final String input) {
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(input, "input");
        // Always null, so the picker is always launched and no result is returned without it.
        return null;
    }

    @Override
    public final Uri parseResult(final int resultCode, final Intent intent) {
        Intent intent2;
        // -1 is RESULT_OK. Any other code, or a null intent, gives a null Uri.
        if (resultCode == -1) {
            intent2 = intent;
        } else {
            intent2 = null;
        }
        Uri data;
        if (intent2 != null) {
            data = intent2.getData();
        } else {
            data = null;
        }
        return data;
    }
}
