/*
 * Deletes one activity comment on the server in the background, showing the host's progress
 * indicator from onPreExecute until the result is handled. doInBackground casts its arguments and
 * passes them to deleteComment, which sends the first comment's id with the host's auth token.
 * onPostExecute passes the Boolean to handleResult, which hides the progress indicator and then
 * either notifies the listener or shows an error message. The listed request exceptions are logged
 * and turned into false, so they end in the error message.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.data.model.ActivityComment;

import unnamed.ActivityContext;
import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ServerApi;

public class DeleteCommentAsync extends BackgroundTask {

    public final static String logTag = AppUtils.getClassName( DeleteCommentAsync.class );

    // ----------------------------------------------------------------------------------------------------------------
    // region Properties

    public final ActivityContext host;
    /**
     * May be null; a successful delete then finishes silently, with only the progress indicator
     * hidden.
     */
    public final OnDeleteListener callback;

    // endregion

    // -------------------------------------------------------------------------------------------------------------------

    public interface OnDeleteListener {
        void onDeleted();
    }

    // -------------------------------------------------------------------------------------------------------------------
    
    // region  Lifecycle

    public DeleteCommentAsync( ActivityContext host, OnDeleteListener callback )
    {
        super( logTag );
        this.host = host;
        this.callback = callback;
    }

    // endregion

    // -------------------------------------------------------------------------------------------------------------------
    
    // region Background Task

    @Override
    public void onPreExecute()
    {

        super.onPreExecute();
        host.setProgressVisible( true );
    }

    public Boolean deleteComment( ActivityComment... params )
    {
        try {
            // lets the compiler accept the NetworkErrorException handler below
            if (false) {
                throw (NetworkErrorException) null;
            }
            // A null array gives false without a request. Otherwise only params[0] is sent, and
            // any further comments are ignored.
            if (params == null) {
                return false;
            }
            // The result is exactly what ServerApi.deleteComment returns for this comment id and
            // auth token.
            return ServerApi.deleteComment( params[0].id, this.host.getAuthToken() );
        }
        catch (NetworkErrorException | InterruptedException | TimeoutException | ExecutionException e)
        {
            Logger4.error( logTag, "Handled - doInBackground:" + e, e);
            // Reporting false instead of rethrowing routes these failures to the connection-error
            // message in handleResult.
            return false;
        }

    }

    public void handleResult( Boolean result )
    {
        super.onPostExecute( result );
        // Progress is hidden before the branch, so it clears on both success and failure.
        host.setProgressVisible( false );
        if (result) {
            if (this.callback != null) {
                this.callback.onDeleted();
                return;
            }
        }
        else {
            // Failure always shows this fixed text, whatever the cause: a server refusal, one of
            // the caught exceptions or a null array.
            MessageType.show( this.host.getContext(), "Unable to delete comment. Make sure you have Internet connection.", MessageType.ERROR);
        }
    }

    @Override
    public Object doInBackground( Object[] params ) {
        // The varargs array given to execute must really be an ActivityComment[] for this cast to
        // succeed.
        return deleteComment( (ActivityComment[]) params );
    }

    @Override
    public void onPostExecute( Object result ) { handleResult( (Boolean) result ); }

    // endregion

}
