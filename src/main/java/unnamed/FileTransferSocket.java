/*
 * Runs one chunked file upload or download over two Bluetooth LE channels: a write socket for
 * commands, data writes and their confirmations, and a listen socket for the peer's notifications.
 * sendMessage reads the transfer settings from the event's string array, builds a header, creates
 * an UploadTask or DownloadTask, enables notifications and starts chunk-size negotiation.
 * onIncomingRwMessage settles chunkBatchSize and starts the task; from then on, write
 * confirmations and notifications are routed to that task. Tasks schedule their work on the main
 * handler, guarded by a token object: replacing or clearing the token stops work already posted.
 * Received data and progress leave through resultEmitter, and finish completes or fails that
 * emitter and closes both sockets.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import android.os.Looper;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.melriria.game.bluetooth.throwable.BluetoothCancelException;
import org.melriria.game.bluetooth.throwable.BluetoothException;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

/**
 * Holds at most one transfer in transferTask at a time. connect must run first, because it creates
 * the resultEmitter that sendDataMessage and finish write to.
 */
public class FileTransferSocket extends BluetoothChannel {

    /**
     * Each constant's byte becomes header[1] of the transfer header. Its one-character asString is
     * what callers put in slot 4 of the event's string array, and it is echoed back in every event
     * emitted during the transfer.
     */
    public enum MessageType {
        MEDALLION_FW((byte) 0x4D),
        TAG_VIA_MEDALLION_FW((byte) 0x4F),
        TAG_FW((byte) 0x54),
        TAG_CONFIG((byte) 0x43),
        SHOT_DATA((byte) 0x53),
        LOCATION_DATA((byte) 0x4C),
        TAG_LOG_DATA((byte) 0x6C),
        AGPS_DATA((byte) 0x47),
        MED_LOG_DATA((byte) 0x5A)
        ;


        public final String asString;
        public final byte asByte;

        MessageType(byte asByte) {
            this.asByte = asByte;
            // Decoding the single byte as US-ASCII gives a one-character string, so fromString
            // matches exactly that character.
            asString = new String(new byte[]{asByte}, Charset.forName("US-ASCII"));
        }

        public static MessageType[] allTypes() {
            // Builds a new array on every call, so a caller can change it without affecting the
            // enum or other callers.
            return new MessageType[]{MEDALLION_FW, TAG_VIA_MEDALLION_FW, TAG_FW, TAG_CONFIG, SHOT_DATA, LOCATION_DATA, TAG_LOG_DATA, AGPS_DATA, MED_LOG_DATA};
        }

        public static MessageType fromString(String str) {
            // Linear scan over the constants. Returns null when no constant's string equals the
            // argument, including when the argument is null, since equals(null) is false.
            for (MessageType type : MessageType.values()) {
                if (type.asString.equals(str)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The constant's byte becomes header[0]. UPLOAD makes sendMessage build an UploadTask with the
     * event's data; DOWNLOAD makes it build a DownloadTask that receives data.
     */
    public enum TransferType {
        UPLOAD((byte) 0x55),
        DOWNLOAD((byte) 0x44),
        ;

        public final String asString;
        public final byte asByte;

        TransferType(byte asByte) {
            this.asByte = asByte;
            asString = new String(new byte[]{asByte}, Charset.forName("US-ASCII"));
        }

        public static TransferType[] allTypes() {
            return new TransferType[]{UPLOAD, DOWNLOAD};
        }

        public static TransferType fromString(String str) {
            // Same lookup as MessageType.fromString: returns null when nothing matches.
            for (TransferType type : TransferType.values()) {
                if (type.asString.equals(str)) {
                    return type;
                }
            }
            return null;
        }

    }

    /**
     * writeSocket carries commands and data writes and reports their write confirmations;
     * listenSocket delivers notifications. close sets both to null.
     */
    public BluetoothSocketWrapper writeSocket;
    public BluetoothNotifyWrapper listenSocket;
    /**
     * Created fresh by each connect and set to null by closeSockets. Everything the transfer
     * produces is emitted here: data chunks, progress values and the final completion or error.
     */
    public ClubLoadEmitter resultEmitter;


    /**
     * These four fields are set by sendMessage and copied into every event built by
     * sendDataMessage.
     */
    public TransferType transferType;
    public MessageType messageType;
    public String payloadText;
    public long startTimeMillis;
    /**
     * Zero means the batch size is not negotiated yet. While it is zero, onIncomingRwMessage
     * treats every write-socket message as part of the chunk-size exchange rather than as a data
     * write confirmation.
     */
    public int chunkBatchSize = 0;

    /**
     * The hash code in the tag tells apart log lines from different sockets.
     */
    public final String logTag = AppUtils.getClassName(FileTransferSocket.class) + "[" + hashCode() + "]";


    /**
     * Shared scheduling state for both transfer directions. currentToken is null before the first
     * restartTransfer and after finishTask. Each resetToken creates a new object, which stops any
     * runnable posted under the previous token.
     */
    public abstract class TransferTask {
        public final String logTag = AppUtils.getClassName(this.getClass()) + "[" + FileTransferSocket.this.hashCode() + "]";

        /**
         * Per-chunk time budget; setBatchSize turns it into the batch timeout.
         */
        public long timeoutPerChunkMillis = 40;

        public final byte[] header;


        /**
         * currChunkIdx is -1 while the header is outstanding; otherwise it is the last chunk sent
         * or accepted. batchOffset is the index of the first chunk of the current batch.
         */
        public int currChunkIdx = 0;
        public int batchOffset = 0;
        /**
         * Stays 0 until setBatchSize runs, so a timer armed before negotiation would fire
         * immediately.
         */
        public long batchTimeoutMillis;

        public Object currentToken;

        public TransferTask(byte[] header) {
            this.header = header;
        }

        public void finishTask(BluetoothException throwable) {
            // Sets a new token and then clears it, so every posted runnable and every callback
            // that checks for a null token stops. The outer finish then reports the result.
            Logger4.info(logTag, "finish()");
            resetToken();
            currentToken = null;
            FileTransferSocket.this.finish(throwable);
        }

        /**
         * Captures the token at the moment of posting, and throws if the task has already
         * finished. A delayed runnable runs only if that same token is still current. For example,
         * restartTransfer creates a new token and then posts startInternal after 500 ms; any
         * resendBatch posted under the older token is then skipped.
         */
        public void postRunnable(final Runnable runnable, long delayMillis) {
            Object token = currentToken;
            if (token == null) {
                throw new RuntimeException("Unexpected behaviour");
            }

            if (delayMillis > 0) {
                ActionRepository.mainHandler.postDelayed(() -> runIfCurrent(token, runnable), delayMillis);
            } else {
                // On the main thread, a zero-delay runnable runs synchronously right away, so the
                // caller sees its effects before returning. From another thread it is posted and
                // checked against the captured token.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    if (currentToken != null) {
                        runnable.run();
                    }
                } else {
                    ActionRepository.mainHandler.post(() -> runIfSame(token, runnable));
                }
            }

        }

        /**
         * Requires a non-null token that is the same object as the one captured when the runnable
         * was posted.
         */
        private void runIfCurrent(Object token, Runnable runnable) {
            if (currentToken != null) {
                if (token == currentToken) {
                    runnable.run();
                }
            }
        }

        /**
         * Checks only identity. The captured token was non-null, so a match also means the task is
         * still running.
         */
        private void runIfSame(Object token, Runnable runnable) {
            if (token == currentToken) {
                runnable.run();
            }
        }

        public void postNow(Runnable runnable) {
            postRunnable(runnable, 0);
        }

        public abstract void onIncomingMessage(DeviceEvent message);

        public abstract void onWriteConfirmation(DeviceEvent message);


        /**
         * resetToken makes the token non-null before postRunnable checks it. This is why the first
         * start works even though currentToken is initially null. The new token also drops every
         * timer armed under the old one.
         */
        public final void restartTransfer() {
            resetToken();
            postRunnable(() -> startInternal(), 500);
        }

        public abstract void startInternal();

        public void resetToken() {
            currentToken = new Object();
        }

        /**
         * The parameter shadows the outer field and is used only for the timeout; the tasks read
         * the batch size from the outer field. Example: a batch of 8 gives 40 × 8 × 2 = 640 ms.
         */
        public void setBatchSize(int chunkBatchSize) {
            batchTimeoutMillis = timeoutPerChunkMillis * chunkBatchSize * 2;
        }

        /**
         * Goes through sendRaw to sendMessageInternal, which writes to the data characteristic.
         */
        public void sendBytes(byte[] bytes) {
            sendRaw(FileTransferSocket.this, bytes);
        }

    }

    /**
     * Sends the header and then fileData in 18-byte chunks, each framed as [type, index & 0xff,
     * data]. Within a batch, each chunk is sent only after the previous write is confirmed; after
     * the batch's last chunk, the task waits for the peer's ACK.
     */
    public class UploadTask extends TransferTask {
        public int progressPercent = 0;
        public int retryCount = 0;
        public final byte[] fileData;
        /**
         * Set by sendBytes and cleared by handleWriteConfirmation. While it is true, an arriving
         * ACK is parked in pendingRunnable instead of running.
         */
        public boolean waitingWriteConfirmation;
        public Runnable pendingRunnable;
        public final int lastChunkIdx;


        public UploadTask(byte[] header, byte[] fileData) {
            super(header);
            Logger4.info(logTag, "Constructor()" + (ActionRepository.isDebug() ? " header = " + FileTransferSocket.previewHex(header) + "  data = " + FileTransferSocket.previewHex(fileData) : ""));
            this.fileData = fileData;
            // Ceiling division minus one. For example, 40 bytes gives ceil(2.22) = 3 chunks, so
            // lastChunkIdx is 2. An empty file gives -1.
            lastChunkIdx = new BigDecimal(fileData.length).divide(new BigDecimal(18), RoundingMode.UP).intValue() - 1;
        }

        @Override
        public void startInternal() {
            Logger4.info(logTag, "startInternal()");
            // Starting at -1 makes the first write confirmation be checked against the header.
            // Once the header is confirmed, handleWriteConfirmation streams chunks from index 0
            // onward.
            currChunkIdx = -1;
            batchOffset = 0;
            postNow(this::sendHeader);
            // Arms the batch timeout that resends the batch if no ACK arrives in time.
            postRunnable(this::resendBatch, batchTimeoutMillis);
        }

        /**
         * Timeout and error path. It rewinds to batchOffset - 1 so the next send starts the batch
         * again, sending the header when batchOffset is 0. It re-arms itself each time, and after
         * 10 attempts reports -2 and fails the task.
         */
        public final void resendBatch() { // -1 for header
            if (currentToken == null) {
                return;
            }
            Logger4.info(logTag, "resendBatch() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount + "  batchCunkIDxOffsetForBatch = " + batchOffset);
            if (retryCount >= 10) {
                reportProgress(-2);
                finishTask(new BluetoothException("Transfer canceled due retry count exceeded"));
            } else {
                retryCount++;
                currChunkIdx = batchOffset - 1;
                if (currChunkIdx == -1) {
                    sendHeader();
                } else {
                    sendNextChunk();
                }
                postRunnable(this::resendBatch, batchTimeoutMillis);
            }
        }

        /**
         * The first byte is the action: 6 is ACK, 21 is NACK, 24 is cancel, and anything else is
         * junk and fails the task. An ACK counts when it is a single byte, or when its second byte
         * equals the low byte of currChunkIdx.
         */
        private void handleAck(DeviceEvent message) {
            byte[] data = message.getData();

            // Only the low 8 bits travel on the wire. For example, chunk 300 is acknowledged as
            // 44, and the header stage (-1) as 0xFF.
            byte chunkIDx = (byte) (currChunkIdx % 256);

            if (retryCount > 1 || ActionRepository.isDebug()) {
                Logger4.info(logTag, "incomingMessage() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount + "  lastChunkIdx = " + lastChunkIdx +
                        "  ACK byteIdx = " + (chunkIDx & 0xff) + "  ACK byteIdx as Hex = " + previewHex(new byte[]{chunkIDx}));
            }
            // The new token cancels the pending resendBatch before the code decides what to send
            // next.
            resetToken();
            byte action = data[0];
            if ((action & 0xff) == 6) { // ACK
                // A two-byte ACK naming a different chunk goes to resendBatch, which counts as a
                // retry.
                if (data.length == 1 || (data.length == 2 && data[1] == chunkIDx)) {
                    retryCount = 0;
                    if (currChunkIdx == lastChunkIdx) {
                        Logger4.info(logTag, "incomingMessage() 100% of data was uploaded deceitfully");
                        reportProgress(100);
                        finishTask(null);
                        return;
                    } else {
                        // Moves to the next batch. With batch size 8 and offset 0, the offset
                        // becomes 8 and currChunkIdx 7, so sendNextChunk sends chunk 8. If
                        // lastChunkIdx is 20, the reported progress is 100 × 7 / 20 = 35.
                        batchOffset += chunkBatchSize;
                        currChunkIdx = batchOffset - 1;
                        reportProgress((int) (100f * (currChunkIdx / (float) lastChunkIdx)));
                        sendNextChunk();
                        postRunnable(this::resendBatch, batchTimeoutMillis);
                    }

                } else {
                    resendBatch();
                }
            } else if ((action & 0xff) == 21) { // NACK
                // Rewinds to the start of the batch so the whole batch is sent again.
                currChunkIdx = batchOffset - 1;
                resendBatch();
            } else if ((action & 0xff) == 24) { // cancel
                reportProgress(-1);
                finishTask(new BluetoothCancelException("Transfer canceled from Another remote device"));
            } else {
                reportProgress(-1);
                finishTask(new BluetoothInvalidDataException("Receive junk data while upload file data = " + previewHex(data)));
            }
            if (ActionRepository.isDebug()) {
                Logger4.info(logTag, "incomingMessage() END2");
            }


        }

        /**
         * Handles the echo of one write. If an ACK arrived while this write was pending, that ACK
         * runs now instead of the next chunk. Otherwise the echo must be the header when
         * currChunkIdx is -1, or must carry the current chunk's low byte; any mismatch throws.
         */
        private void handleWriteConfirmation(DeviceEvent message) {
            if (retryCount > 1) {
                Logger4.info(logTag, "incomingWriteConfirmation() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            }
            waitingWriteConfirmation = false;
            if (pendingRunnable != null) {
                pendingRunnable.run();
                pendingRunnable = null;
            } else {
                byte[] data = message.getData();
                if (currChunkIdx == -1) { // header wrote
                    if (!Arrays.equals(data, header)) {
                        throw new BluetoothRunTimeException("Should receive header sent confirmation, but receive junk, data = " + previewHex(data));
                    }
                } else {
                    if (data[1] != (byte) (currChunkIdx % 256)) {
                        throw new BluetoothRunTimeException("Some how receive write confirmation on non current chunk currChunkIDx = " + currChunkIdx +
                                "  relative chunkID  = " + currChunkIdx % 256 + "  message chunk  = " + (data[1] & 0xff) + "  Message = " + message.toString());
                    } else if (currChunkIdx == batchOffset + chunkBatchSize - 1 || currChunkIdx == lastChunkIdx) {
                        if (ActionRepository.isDebug()) {
                            Logger4.info(logTag, "incomingWriteConfirmation() end of batch");
                        }
                        return;
                    }
                }
                sendNextChunk();

            }
        }

        @Override
        public void finishTask(BluetoothException throwable) {
            // The byte count is an estimate from the chunk index and the 18-byte chunk size.
            Logger4.info(logTag, "finish() data size = " + (18 * currChunkIdx));
            super.finishTask(throwable);
        }

        /**
         * ACKs come from the listen socket. pendingRunnable is cleared first so that only the
         * newest ACK is kept while a write is still waiting for confirmation.
         */
        @Override
        public void onIncomingMessage(DeviceEvent message) {
            if (currentToken == null) {
                return;
            }
            final Runnable runnable = () -> handleAck(message);
            pendingRunnable = null;
            if (ActionRepository.isDebug()) {
                Logger4.info(logTag, "incomingMessage() Pre START  waitingWriteConfirmation = " + waitingWriteConfirmation);
            }
            if (waitingWriteConfirmation) {
                pendingRunnable = runnable;
            } else {
                postNow(runnable);
            }
        }

        @Override
        public void onWriteConfirmation(DeviceEvent message) {
            if (currentToken == null) {
                return;
            }
            // The confirmation is handled on the main handler under the current token.
            postNow(() -> handleWriteConfirmation(message));
        }


        @Override
        public void sendBytes(byte[] bytes) {
            // Marking the write as pending before it goes out means an ACK that arrives before its
            // confirmation is deferred.
            waitingWriteConfirmation = true;
            super.sendBytes(bytes);
        }

        public final void sendNextChunk() {
            // Advances first, so a caller that wants chunk n sets currChunkIdx to n - 1.
            currChunkIdx++;

            if (retryCount > 1) {
                Logger4.info(logTag, "sendNextChunk() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount + " local chunk idx = " + (currChunkIdx % 256));
            }

            int chunkSize;
            int offset = currChunkIdx * 18;
            boolean last;
            // A chunk is last when nothing remains past it. For a 40-byte file, chunk 1 has offset
            // 18 and 40 > 36, so it gets 18 bytes with type 2; chunk 2 has offset 36, so it gets 4
            // bytes with type 3. For a 36-byte file, chunk 1 is the last one and carries a full 18
            // bytes.
            if (fileData.length > offset + 18) {
                chunkSize = 18;
                last = false;
            } else {
                chunkSize = fileData.length - offset;
                last = true;
            }
            final byte[] data = new byte[2 + chunkSize];

            data[0] = last ? (byte) 3 : (byte) 2; // EOF or Start
            data[1] = (byte) (currChunkIdx % 256);

            System.arraycopy(fileData, offset, data, 2, chunkSize);

            sendBytes(data);
        }


        public final void sendHeader() {
            Logger4.info(logTag, "sendHeader() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            sendBytes(header);
        }


        /**
         * Sends the value to the emitter on every call but logs only changes. -1 means the peer
         * cancelled or sent junk, and -2 means the retry limit was reached.
         */
        public final void reportProgress(int percent) {
            if (progressPercent != percent) {
                Logger4.info(logTag, "transferProgress = " + percent);
                progressPercent = percent;
            }
            FileTransferSocket.this.sendDataMessage(TagCodec.intToBytes(percent));
        }
    }

    /**
     * Sends the header and then receives chunks framed as [type, index & 0xff, payload] through
     * notifications. After each full batch it ACKs the last index, and a chunk of type 3 ends the
     * transfer. loop resends the last control message whenever the batch timer expires.
     */
    public class DownloadTask extends TransferTask {

        /**
         * Kept in a field so the same runnable instance is posted each time.
         */
        public Runnable loopRunnable = this::loop;

        public ByteArrayOutputStream receivedBuffer = new ByteArrayOutputStream();

        public int retryCount = 0;
        public byte[][] chunkBuffers;
        /**
         * progressKb is the last whole kilobyte count that was logged; totalBytes counts payload
         * bytes received.
         */
        public int progressKb;
        public int totalBytes;

        public DownloadTask(byte[] header) {
            super(header);
            chunkBuffers = new byte[FileTransferSocket.this.chunkBatchSize][];
            progressKb = 0;
            totalBytes = 0;
        }


        @Override
        public void finishTask(BluetoothException exception) {
            Logger4.info(logTag, "finish() data size = " + totalBytes);
            super.finishTask(exception);
        }

        @Override
        public void onIncomingMessage(final DeviceEvent message) {
            if (ActionRepository.isDebug()) {
                Logger4.info(logTag, "incomingMessage() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            }
            if (currentToken == null) {
                return;
            }
            postNow(() -> onMessageReceived(message));
        }

        /**
         * Downloads only log write confirmations; incoming notifications drive all progress.
         */
        @Override
        public void onWriteConfirmation(DeviceEvent message) {
            if (ActionRepository.isDebug()) {
                Logger4.info(logTag, "incomingWriteConfirmation() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            }
        }

        private void onMessageReceived(DeviceEvent message) {
            handleResponse(message.getData());
        }

        /**
         * Timer callback. It sets a new token so a second armed loop cannot also run, and counts a
         * retry; at 10 retries it sends the cancel byte and fails. Otherwise it resends the header
         * before any data, a NACK while no batch has completed, or else an ACK for the last chunk
         * of the previous batch. The timer is not re-armed for each chunk, so a batch has to
         * finish within batchTimeoutMillis.
         */
        public final void loop() {
            if (ActionRepository.isDebug()) {
                Logger4.info(logTag, "loop() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            }
            if (currentToken == null) {
                return;
            }
            resetToken();
            retryCount++;

            if (retryCount >= 10) {
                sendBytes(new byte[]{0x18}); // cancel signal
                finishTask(new BluetoothException("Transfer canceled due retry count exceeded"));
                return;
            }

            if (currChunkIdx == -1) {
                sendHeader();
            } else if (batchOffset == 0) {
                sendNack();
            } else {
                // For example, batchOffset 16 resends the ACK for chunk 15.
                byte chunkIdx = (byte) ((batchOffset - 1) % 256);
                sendAck(chunkIdx);
            }

            // postRunnable throws on a null token, so this stops if a send above ended the task.
            if (currentToken == null) {
                return;
            }
            postRunnable(loopRunnable, batchTimeoutMillis);
        }

        @Override
        public void startInternal() {
            Logger4.info(logTag, "startInternal() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            // Runs loop directly, which sends the header and arms the first timeout. retryCount is
            // not reset here.
            currChunkIdx = -1;
            loopRunnable.run();
        }

        public final void sendAck(byte chunkIDx) {
            if (retryCount > 1) {
                Logger4.info(logTag, "sendACK() currChunkIDx = " + currChunkIdx + "  chunkIDx = " + (int) chunkIDx);
            }
            // Frame [6, index] matches the ACK form that UploadTask accepts.
            sendBytes(new byte[]{6, chunkIDx});
        }

        public final void sendNack() {
            if (retryCount > 1) {
                Logger4.info(logTag, "sendNACK() currChunkIDx = " + currChunkIdx + "  retryCount = " + retryCount);
            }
            // Single byte 21, the NACK code that UploadTask also uses.
            sendBytes(new byte[]{21});
        }

        public final void sendHeader() {
            Logger4.info(logTag, "sendHeader() currChunkIDx = " + currChunkIdx + "  retry count = " + retryCount);
            if (retryCount >= 10) {
                sendBytes(new byte[]{0x18}); // cancel signal
                finishTask(new BluetoothException("Transfer canceled due retry count exceeded"));
            } else {
                sendBytes(header);
            }
        }

        /**
         * A one-byte message must be the cancel byte 0x18, or the method throws. Otherwise the
         * full chunk index is rebuilt from its low byte using the 256-block of the next expected
         * index. For example, with currChunkIdx 255 and a received byte of 0, the index is 256;
         * with currChunkIdx 300 and a received byte of 45, it is 301. Indices at or below
         * currChunkIdx are duplicates and are ignored.
         */
        public final void handleResponse(byte[] data) {
            if (currentToken == null) {
                return;
            }
            if (data.length == 1) {
                if (data[0] != 0x18) {  // cancel signal
                    throw new BluetoothRunTimeException("Receive invalid response data size = 1, action = " + data[0]);
                }
                finishTask(new BluetoothCancelException("Receive cancel transferring"));
            } else {
                int byteRelativePos = data[1] & 0xff;
                int byteIDx = currChunkIdx > 0 ? (byteRelativePos + (((currChunkIdx + 1) / 256) * 256)) : byteRelativePos;

                if (byteIDx <= currChunkIdx) {
                    return;
                }

                // Only the next chunk in order is accepted. Any gap rewinds to the batch start and
                // sends a NACK, so the peer resends the batch.
                if (currChunkIdx + 1 == byteIDx) {
                    currChunkIdx++;
                    byte[] payload = Arrays.copyOfRange(data, 2, data.length);

                    appendData(payload);

                    // Type 3 marks the last chunk; it is ACKed and the task completes
                    // successfully.
                    if (data[0] == 3) {
                        retryCount = 0;
                        sendAck((byte) (currChunkIdx % 256));
                        finishTask(null);
                    } else if (currChunkIdx - chunkBatchSize + 1 == batchOffset) {
                        batchOffset += chunkBatchSize;
                        retryCount = 0;
                        sendAck((byte) (currChunkIdx % 256));
                        // The new token drops the previously armed loop, so the timeout restarts
                        // from this ACK.
                        resetToken();
                        postRunnable(loopRunnable, batchTimeoutMillis);
                    }
                } else {
                    currChunkIdx = batchOffset - 1;
                    sendNack();
                    resetToken();
                    postRunnable(loopRunnable, batchTimeoutMillis);

                }
            }
        }

        /**
         * Each payload goes to the emitter immediately and is not accumulated here. Progress is
         * logged each time the total crosses a new kilobyte.
         */
        public final void appendData(byte[] data) {
            totalBytes += data.length;

            int progressKB = totalBytes / 1024;
            if (progressKb != progressKB) {
                progressKb = progressKB;

                Logger4.info(logTag, "transferProgress = " + progressKb + "KB");
            }
            FileTransferSocket.this.sendDataMessage(data);
        }
    }


    /**
     * Non-null while a transfer runs; sendMessage refuses to start another, and finish sets it
     * back to null.
     */
    public TransferTask transferTask;
    public CompositeDisposable disposables = new CompositeDisposable();
    public ClubLoadEmitter stateSubject = ClubLoadEmitter.create();
    public ConnectionState connectionState = ConnectionState.NOT_ACTIVE;

    /**
     * Set by sendMessage. Incoming events are checked against these fields by identity, using what
     * GattUuid.fromRawUuid returns: listen events against serviceUuid and characteristicUuid,
     * write confirmations against serviceUuid and dataCharacteristicUuid.
     */
    public GattUuid characteristicUuid;
    public GattUuid serviceUuid;
    public GattUuid dataCharacteristicUuid;

    public FileTransferSocket(BluetoothSocketWrapper rwSocket, BluetoothNotifyWrapper listenSocket) {
        super(rwSocket.getKey());
        Logger4.info(logTag, "LE Constructor " + " rwSocket=" + AppUtils.getObjectDescription(rwSocket) + "  listenSocket = " +
                AppUtils.getObjectDescription(listenSocket)
        );
        this.writeSocket = rwSocket;
        this.listenSocket = listenSocket;
    }

    private void closeSockets() {
        // Returns early once listenSocket is null, so a later close finds nothing to do. The
        // fields are cleared at the end for the same reason.
        if (listenSocket == null) {
            Logger4.info(logTag, "close() socket not active ");
            return;
        }
        Logger4.info(logTag, "close()");
        if (listenSocket != null) {
            listenSocket.close();
        }
        if (writeSocket != null) {
            writeSocket.close();
        }
        if (resultEmitter != null) {
            resultEmitter.onComplete();
        }
        if (transferTask != null) {
            // finishTask leads to the outer finish, which completes or fails resultEmitter and
            // calls close again.
            transferTask.finishTask(null);
        }
        disposables.dispose();
        resultEmitter = null;
        listenSocket = null;
        writeSocket = null;
    }


    @Override
    public boolean isActive() {
        return listenSocket != null && listenSocket.isActive();
    }

    @Override
    public void close() {
        // Closing is scheduled through ActionRepository with zero delay instead of running inline.
        ActionRepository.runDelayed(this::closeSockets, 0);
    }

    @Override
    public void send(Message2 message) {
        sendMessage((DeviceEvent) message);
    }

    /**
     * Uses the same six-string layout that sendMessage reads, so subscribers can tell which
     * transfer the bytes belong to. Requires resultEmitter from connect.
     */
    public void sendDataMessage(byte[] data) {
        resultEmitter.emit(new DeviceEvent(getKey(), new String[]{serviceUuid.rawUUID, characteristicUuid.rawUUID, dataCharacteristicUuid.rawUUID, transferType.asString, messageType.asString, payloadText}, data));
    }

    @Override
    public Observable observeStateChange() {
        return stateSubject.doOnSubscribe(disposable -> logStateSubscribe((Disposable) disposable)).doOnDispose(() -> logStateDispose());
    }

    @Override
    public Observable connect(long millis) {
        Logger4.infoWithTrace(logTag, "connect() timeout = " + millis, ActionRepository.isDebug() ? new RuntimeException() : null);


        resultEmitter = ClubLoadEmitter.create();

        connectionState = ConnectionState.ACTIVATING;
        stateSubject.emit(connectionState);


        // The write socket connects first; the listen socket is connected only after the write
        // socket reports ACTIVE.
        disposables.add(writeSocket.observeStateChange()
                .subscribe(s -> onConnectionState(millis, s)));
        disposables.add(writeSocket.connect(millis)
                .subscribe(m -> onIncomingRwMessage(m), t -> onConnectError(t)));

        // doFinally closes this socket when the returned stream terminates or is disposed.
        return resultEmitter
                .doOnSubscribe(disposable -> logConnectSubscribe((Disposable) disposable))
                .doOnDispose(() -> logConnectDispose())
                .doFinally(this::close);
    }

    private void logConnectSubscribe(Disposable disposable) {
        if (ActionRepository.isDebug())
            Logger4.info(logTag, "connect():resultPublisher.doOnSubscribe() disp = " + disposable);
    }

    private void logConnectDispose() {
        if (ActionRepository.isDebug()) {
            Logger4.info(logTag, "connect():resultPublisher.doOnDispose() ");
        }
    }

    private void logStateSubscribe(Disposable disposable) {
        if (ActionRepository.isDebug()) {
            Logger4.info(logTag, "observeStateChange():stateObserver.doOnSubscribe() disp = " + disposable);
        }
    }

    private void logStateDispose() {
        if (ActionRepository.isDebug()) {
            Logger4.info(logTag, "observeStateChange():stateObserver.doOnDispose() ");
        }
    }

    private void onListenError(Throwable t) {
        emitError(resultEmitter, t);
    }

    private void onConnectError(Throwable t) {
        emitError(resultEmitter, t);
    }

    /**
     * Does nothing when there is no emitter, when it has already completed or failed, or when it
     * has no observers. Rx's OnErrorNotImplementedException and UndeliverableException are logged
     * instead of propagated.
     */
    public final void emitError(ClubLoadEmitter emitter, Throwable t) {
        try {
            if ((emitter == null) || emitter.isCompleted() || emitter.hasThrowable()) {
                return;
            }
            if (emitter.hasObservers()) {
                emitter.onError(t);
            }
        } catch (OnErrorNotImplementedException error) {
            Logger4.error(logTag, "Error not handled", error);
        } catch (UndeliverableException error) {
            Logger4.error(logTag, "Error not handled", error);
        }
    }

    /**
     * When the write socket reaches ACTIVE, the listen socket is connected, and ACTIVE is reported
     * later by onActiveState. Every other write-socket state is forwarded as it is.
     */
    private void onConnectionState(long millis, ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            disposables.add(
                    listenSocket.observeStateChange()
                            .subscribe(s -> onActiveState(s))
            );
            disposables.add(listenSocket.connect(millis)
                    .subscribe(message -> onIncomingListenMessage(message), t -> onListenError(t))
            );

        } else {
            connectionState = state;
            stateSubject.emit(connectionState);
        }
    }

    private void onActiveState(ConnectionState state) {
        // The overall state becomes ACTIVE only when the listen socket is active too.
        if (state == ConnectionState.ACTIVE) {
            connectionState = state;
            stateSubject.emit(connectionState);
        }
    }

    /**
     * Expects uuids [service, notify characteristic, data characteristic, transfer type, message
     * type, payload text]. The header is [transfer byte, message byte] followed by
     * TagCodec.stringToBytes of the text. The task is created here, but it starts only after the
     * chunk-size reply arrives.
     */
    public void sendMessage(DeviceEvent message) {
        if (ActionRepository.isDebug()) {
            Logger4.info(logTag, "sendMessage() message = " + message.toString());
        }
        if (transferTask != null) {
            throw new BluetoothRunTimeException("Another message already in progress");
        }
        if (message.getUuids().length < 6) {
            throw new BluetoothRunTimeException("Invalid message command");
        }
        serviceUuid = GattUuid.fromRawUuid(message.getUuids()[0]);
        characteristicUuid = GattUuid.fromRawUuid(message.getUuids()[1]);
        dataCharacteristicUuid = GattUuid.fromRawUuid(message.getUuids()[2]);
        transferType = TransferType.fromString(message.getUuids()[3]);
        messageType = MessageType.fromString(message.getUuids()[4]);
        payloadText = message.getUuids()[5];


        final byte[] stringData = TagCodec.stringToBytes(payloadText);
        final int headerSize = 2 + stringData.length;
        final byte[] header = new byte[headerSize];

        header[0] = transferType.asByte;
        header[1] = messageType.asByte;

        System.arraycopy(stringData, 0, header, 2, headerSize - 2);

        if (transferType == TransferType.DOWNLOAD) {
            transferTask = new DownloadTask(header);
        } else if (transferType == TransferType.UPLOAD) {
            transferTask = new UploadTask(header, message.getData());
        } else {
            throw new BluetoothRunTimeException("Incorrect transfer type");
        }

        // Writes 1 to the characteristic's configuration descriptor; in Bluetooth LE that value
        // enables notifications.
        DeviceEvent subscribeMessage = new DeviceEvent((BluetoothDevice) null, new String[]{serviceUuid.rawUUID, characteristicUuid.rawUUID, GattUuid.CHARACTERISTIC_CONFIGURATION_DESCRIPTOR.rawUUID}, new byte[]{1});
        listenSocket.send(subscribeMessage);

        // The reply to this command reaches onIncomingRwMessage while chunkBatchSize is still 0,
        // and that reply starts the task.
        DeviceEvent writeMessage = MedallionCommandCodec.buildMessage(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_CHUNK_SIZE, new byte[]{0x20}), serviceUuid);
        writeSocket.send(writeMessage);
    }

    /**
     * Writes to the data characteristic. The data is dropped without error when the write socket
     * is missing or inactive.
     */
    public final void sendMessageInternal(byte[] data) {
        if (writeSocket != null) {
            if (writeSocket.isActive()) {
                DeviceEvent message = new DeviceEvent(getKey(), new String[]{AccessMode.WRITE.id, serviceUuid.rawUUID, dataCharacteristicUuid.rawUUID}, data);
                if (ActionRepository.isDebug()) {
                    Logger4.info(logTag, "sendMessageInternal() message = " + message);
                }
                writeSocket.send(message);
            }
        }
    }

    public final void onIncomingRwMessage(DeviceEvent message) {
        if (ActionRepository.isDebug()) {
            Logger4.info(logTag, "incomingRWMessage()");
        }
        // Chunk-size exchange. A reply to the read command supplies the size in its first data
        // byte. A reply to the write with an empty payload falls back to 8. A reply to the write
        // that carries a payload triggers the read command.
        if (chunkBatchSize == 0) {

            final BluetoothMessage msg = MedallionCommandCodec.decodeWithService(message, serviceUuid);

            if (msg.getCommandType() == BluetoothMessage.WriteCommandType.READ_MEDALLION_CHUNK_SIZE) {
                chunkBatchSize = message.getData()[0];
                Logger4.info(logTag, "incomingRWMessage() custom chunkBatchSize from medallion ==" + chunkBatchSize);
                startTimeMillis = System.currentTimeMillis();
                transferTask.setBatchSize(chunkBatchSize);
                // Arms the batch timeout and runs startInternal 500 ms later; startTimeMillis is
                // the reference for the duration that finish logs.
                transferTask.restartTransfer();
            } else if (msg.getCommandType() == BluetoothMessage.WriteCommandType.WRITE_MEDALLION_CHUNK_SIZE){
                if (msg.getPayload().length == 0) {
                    Logger4.warn(logTag, "incomingRWMessage() custom chunkBatchSize not implemented on Remote device size is set to 8");
                    startTimeMillis = System.currentTimeMillis();
                    chunkBatchSize = 8;
                    transferTask.setBatchSize(chunkBatchSize);
                    transferTask.restartTransfer();
                } else {
                    Logger4.info(logTag, "incomingRWMessage() custom chunkBatchSize implemented on Remote device size getting batch size val from medallion");
                    DeviceEvent writeMessage = MedallionCommandCodec.buildMessage(
                            new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_CHUNK_SIZE),
                            serviceUuid);

                    writeSocket.send(writeMessage);
                }
            }
        } else if (AccessMode.WRITE == AccessMode.fromId(message.getUuids()[0])) {
            if (serviceUuid != GattUuid.fromRawUuid(message.getUuids()[1])) {
                throw new BluetoothRunTimeException("Receive data from unknown service message = " + message.toString());
            }
            if (dataCharacteristicUuid != GattUuid.fromRawUuid(message.getUuids()[2])) {
                throw new BluetoothRunTimeException("Receive data from unknown characteristic message = " + message.toString());
            }
            transferTask.onWriteConfirmation(message);
        } else {
            throw new BluetoothRunTimeException("Something wrong!!! FileTransfer socket cannot emmit read events  message = " + message.toString());
        }


    }

    public final void onIncomingListenMessage(DeviceEvent message) {
        if (ActionRepository.isDebug()) {
            Logger4.info(logTag, "incomingListenMessage()");
        }
        // Notifications from another service or characteristic throw instead of reaching the task.
        if (serviceUuid != GattUuid.fromRawUuid(message.getUuids()[0])) {
            throw new BluetoothRunTimeException("Receive data from unknown service message = " + message.toString());
        }
        if (characteristicUuid != GattUuid.fromRawUuid(message.getUuids()[1])) {
            throw new BluetoothRunTimeException("Receive data from unknown characteristic message = " + message.toString());
        }

        transferTask.onIncomingMessage(message);
    }

    public void finish(BluetoothException throwable) {
        Logger4.info(logTag, "finish() duration = " + (System.currentTimeMillis() - startTimeMillis));
        // Clearing transferTask first allows a new sendMessage; the emitter then completes or
        // fails, and the sockets are closed.
        transferTask = null;
        if (throwable != null) {
            emitError(resultEmitter, throwable);
        } else {
            resultEmitter.onComplete();
        }
        close();
    }

    public static String previewHex(byte[] data) {
        // Hex preview used only in log and exception text; it delegates to TagCodec.toHex with the
        // arguments 0 and 100.
        return previewText(data);
    }

    public static final String previewText(byte[] fileData) {
        return TagCodec.toHex(fileData, 0, 100);
    }

    public static int getChunkBatchSize(FileTransferSocket socket) {
        return socket.chunkBatchSize;
    }

    /**
     * The path that TransferTask.sendBytes uses to reach sendMessageInternal.
     */
    public static void sendRaw(FileTransferSocket socket, byte[] data) {
        socket.sendMessageInternal(data);
    }


}
