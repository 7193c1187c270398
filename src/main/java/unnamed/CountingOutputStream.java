/*
 * Counts the bytes written to it and discards them, so getCount gives the size of any output
 * produced without storing it.
 */
package unnamed;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {

    public long count = 0L;

    @Override
    public void write(int b){
        ++count;
    }

    @Override
    public void write(byte[] b){
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len){
        // The final test catches int overflow: off 1 with len Integer.MAX_VALUE wraps the sum
        // negative.
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }

    public long getCount(){
        return count;
    }
}
