package org.melriria.game.data.model;

/**
 * The server's answer to a device file upload: whether it was taken, and the data file it made.
 */
public class GameUpload {
    private boolean success;
    private DataFile data_file;

    public boolean getSuccess() {
        return success;
    }

    public DataFile getDataFile() {
        return data_file;
    }
}
