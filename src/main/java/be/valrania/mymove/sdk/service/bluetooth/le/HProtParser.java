package be.valrania.mymove.sdk.service.bluetooth.le;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * You will find all instruction to use HProt parser
 */
@SuppressLint("NewApi")
public class HProtParser {

    private static final String TAG = HProtParser.class.getSimpleName();

    /**
     * Consecutive frames are numbered by a single byte starting at 1, so at most 255 can follow
     * the first frame.
     */
    private static final int MAX_FRAME_NUMBER = 255;

    public static final byte SINGLE_FRAME = 0;

    public static final byte KO_FRAME = -1;

    /**
     * Maximum data size can be stored
     */
    private static final int MAX_DATA_SIZE = 4605;

    /**
     * Define length of maximum data can be stored in the first frame
     */
    private static final int MAX_FIRST_FRAME_DATA = 15;

    /**
     * A consecutive frame is 1 counter byte, 18 data bytes and 1 LRC byte, so 20 bytes. A first
     * frame is 4 header bytes, 15 data bytes and 1 LRC byte, also 20. This matches
     * ServiceGatt.MAX_VALUE_LENGTH.
     */
    private static final int MAX_CONSECUTIVE_FRAME_DATA = 18;

    private static final int DATA_POSITION_CONSECUTIVE_FRAME = 1;

    private static final int DATA_POSITION_FIRST_FRAME = 4;

    /**
     * tempFrameLength and tempFrameData hold the message being reassembled across calls to
     * reconstructFrame. Each valid first frame replaces them. nextFrameNumber is the consecutive
     * frame that must come next.
     */
    private int tempFrameLength = 0;

    private byte[] tempFrameData;

    private int nextFrameNumber;


    private int numberOfFrameToSend = 0;

    /**
     * Define Type use, Firmware reflash, show keyzee box, or OBD learning
     */
    private Usage mUsage;

    /**
     * Define who receive our message
     */
    private Receiver mReceiver;

    /**
     * Every frame header this instance builds uses these values, and nothing shown changes them.
     */
    public HProtParser() {
        mUsage = Usage.KEYZEE_BOX;
        mReceiver = Receiver.OBU_KZBOX;
    }
    /**
     * Prepare all data be send into FIFO queue, if more than 15 octets will separate the segment in multiple frame
     *
     * @param data to send
     * @return queue FIFO with all frame to send
     */
    public LinkedBlockingQueue<byte[]> prepareQueue(byte[] data) {
        Log.v(TAG, "prepareQueue()");
        LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        if (data.length <= MAX_FIRST_FRAME_DATA) {
            frames.add(buildFirstFrame(data, data.length));
            numberOfFrameToSend = 1;
        } else {
            if (data.length > MAX_DATA_SIZE) {
                throw new IllegalArgumentException("data length exceed "+MAX_DATA_SIZE+" Byte");
            }

            frames.add(buildFirstFrame(Arrays.copyOfRange(data, 0, MAX_FIRST_FRAME_DATA), data.length));
            // For 50 bytes, the first frame carries 15. Then 35 / 18 = 1 full consecutive frame,
            // and 35 % 18 = 17 bytes go in a last frame numbered 2: three frames in all.
            int numberOfConsecutiveFrame = (data.length - MAX_FIRST_FRAME_DATA) / MAX_CONSECUTIVE_FRAME_DATA;
            // Number numberOfConsecutiveFrame + 1 is reserved for a trailing partial frame even
            // when the data divides evenly, and it must fit the one-byte counter.
            if (numberOfConsecutiveFrame + DATA_POSITION_CONSECUTIVE_FRAME  > MAX_FRAME_NUMBER) {
                throw new IllegalArgumentException("Number of consecutive frame exceed " + MAX_FRAME_NUMBER);
            }
            int lastFrameLength = (data.length - MAX_FIRST_FRAME_DATA) % MAX_CONSECUTIVE_FRAME_DATA;
            Log.d(TAG, "prepareQueue() Number of consecutive frame to build: " + numberOfConsecutiveFrame);
            for (int i = 0; i < numberOfConsecutiveFrame; i++) {
                frames.add(buildConsecutiveFrame(i + DATA_POSITION_CONSECUTIVE_FRAME , Arrays.copyOfRange(data, i * MAX_CONSECUTIVE_FRAME_DATA +
                        MAX_FIRST_FRAME_DATA, i * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA + MAX_CONSECUTIVE_FRAME_DATA)));
            }
            // For 50 bytes it is 3.
            numberOfFrameToSend = numberOfConsecutiveFrame + DATA_POSITION_CONSECUTIVE_FRAME + (lastFrameLength > 0 ? 1 : 0);
            if (lastFrameLength > 0) {
                frames.add(buildConsecutiveFrame(numberOfConsecutiveFrame + DATA_POSITION_CONSECUTIVE_FRAME, Arrays.copyOfRange(data, numberOfConsecutiveFrame *
                        MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA, numberOfConsecutiveFrame * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA + lastFrameLength)));

            }
        }
        return frames;
    }

    /**
     * Reconstruct the message with all frame
     *
     * @param frame data receive
     */
    public boolean reconstructFrame(byte[] frame) {
        // Returns true only once the announced length has been filled. Partial progress stays in
        // tempFrameData between calls.
        boolean frameCompleted = false;
        Log.v(TAG,"reconstructFrame()");
        if (null != frame && frame.length > 0) {
            // First check LRC
            int calculatedLrc = calculateLRC(getDataFromFrame(frame, frame.length - 1, 0)) & 0xFF; // Convert to positive int
            int receivedLrc = frame[frame.length - 1] & 0xFF; // Convert to positive int
            if (calculatedLrc != receivedLrc) {
                Log.e(TAG, "reconstructFrame() LRC does not match, given: " + receivedLrc + ", calculated: " + calculatedLrc);
                // A corrupted frame spoils its message, which is dropped.
                tempFrameLength = 0;
                tempFrameData = null;
                return false;
            }

            // Byte 0 is 0 for a first frame and is the frame counter, 1 to 255, otherwise.
            switch (frame[0]) {
                case SINGLE_FRAME:
                    // First Frame of HProt, total data length in bytes 2 and 3
                    if (frame.length < DATA_POSITION_FIRST_FRAME) {
                        Log.e(TAG, "reconstructFrame() First frame too short: " + frame.length);
                        return false;
                    }
                    // Bytes 2 and 3 carry the total message length, not this frame's share of it.
                    int announcedLength = TypeConverter.byteArrayToInt(Arrays.copyOfRange(frame, 2, 4));
                    // The frame must hold the 4 header bytes plus the data it carries, at most 15.
                    // An announced 10 needs at least 14 bytes, and an announced 50 needs 19.
                    // Shorter frames would make the copy below throw.
                    if (announcedLength < 0
                            || frame.length < DATA_POSITION_FIRST_FRAME + Math.min(announcedLength, MAX_FIRST_FRAME_DATA)) {
                        Log.e(TAG, "reconstructFrame() Invalid first frame length: " + announcedLength);
                        tempFrameLength = 0;
                        tempFrameData = null;
                        return false;
                    }
                    tempFrameLength = announcedLength;
                    tempFrameData = new byte[tempFrameLength];
                    nextFrameNumber = DATA_POSITION_CONSECUTIVE_FRAME;
                    Log.d(TAG, "reconstructFrame() First frame received with length: " + tempFrameLength);
                    // A total above 15 means more frames follow, so only the first 15 data bytes
                    // are in this one.
                    if (tempFrameLength > MAX_FIRST_FRAME_DATA) {
                        System.arraycopy(getDataFromFrame(frame, MAX_FIRST_FRAME_DATA, DATA_POSITION_FIRST_FRAME), 0, tempFrameData, 0, MAX_FIRST_FRAME_DATA);
                    } else {
                        //Receive data has been finished, it is only this frame
                        System.arraycopy(getDataFromFrame(frame, tempFrameLength, DATA_POSITION_FIRST_FRAME), 0, tempFrameData, 0, tempFrameLength & 0xFF);
                        frameCompleted = true;
                    }
                    break;
                default:
                    // Add nb of the frame and data
                    int frameNumber = frame[0] & 0xFF;
                    Log.d(TAG, "reconstructFrame() Consecutive frame number: " + frameNumber + " received, length expected: " + tempFrameLength +
                            ", position: " + (frameNumber * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA));
                    // A consecutive frame is placed only into a buffer set up by a first frame
                    // with the same announced length, and only in order, so a lost frame leaves
                    // the message incomplete instead of a gap of zeros.
                    if (tempFrameData == null || tempFrameData.length != tempFrameLength) {
                        Log.e(TAG, "reconstructFrame() Consecutive frame received without first frame");
                        return false;
                    }
                    if (frameNumber != nextFrameNumber) {
                        Log.e(TAG, "reconstructFrame() Consecutive frame " + frameNumber + " received, expected: " + nextFrameNumber);
                        return false;
                    }
                    // n * 18 + 15 is where frame n's data ends. If that falls before the total,
                    // frame n is full; otherwise it is the last. With a total of 50, frame 1 ends
                    // at 33 and is full. Frame 2 would end at 51, so it is the last and carries 50
                    // - 33 = 17 bytes.
                    if (frameNumber * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA < tempFrameLength) {
                        if (frame.length < DATA_POSITION_CONSECUTIVE_FRAME + MAX_CONSECUTIVE_FRAME_DATA) {
                            Log.e(TAG, "reconstructFrame() Consecutive frame too short: " + frame.length);
                            return false;
                        }
                        // Add max length into byte array
                        System.arraycopy(getDataFromFrame(frame, MAX_CONSECUTIVE_FRAME_DATA, DATA_POSITION_CONSECUTIVE_FRAME), 0, tempFrameData,
                                (frameNumber - DATA_POSITION_CONSECUTIVE_FRAME) * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA, MAX_CONSECUTIVE_FRAME_DATA);
                    } else {
                        // Last frame: copy only the remaining bytes
                        int length = tempFrameLength - ((frameNumber - DATA_POSITION_CONSECUTIVE_FRAME) * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA);
                        Log.d(TAG, "reconstructFrame() This is the last frame expected, length: " + length);
                        // A counter beyond the last expected frame gives a negative length, and
                        // the frame is dropped.
                        if (length < 0 || frame.length < DATA_POSITION_CONSECUTIVE_FRAME + length) {
                            Log.e(TAG, "reconstructFrame() Invalid last frame, length: " + length + ", frame size: " + frame.length);
                            return false;
                        }
                        System.arraycopy(getDataFromFrame(frame, length, DATA_POSITION_CONSECUTIVE_FRAME), 0, tempFrameData,
                                (frameNumber - DATA_POSITION_CONSECUTIVE_FRAME) * MAX_CONSECUTIVE_FRAME_DATA + MAX_FIRST_FRAME_DATA, length);
                        frameCompleted = true;
                    }
                    nextFrameNumber++;
                    break;
            }
        }

        return frameCompleted;
    }

    /**
     * The message being reassembled, complete once reconstructFrame has returned true; null
     * before a valid first frame.
     */
    public byte[] getFrameData() {
        return tempFrameData;
    }

    /**
     * Get number of frame wait to sent
     *
     * @return number of frame wait to send
     */
    public int getNumberOfFrameToSend() {
        return numberOfFrameToSend;
    }

    /*
     *  PRIVATE METHODS
     */

    /**
     * Create first frame of message
     *
     * @param data   to be sent
     * @param length of total data to send
     * @return frame constructed
     */
    private byte[] buildFirstFrame(byte[] data, int length) {

        // prepareQueue only passes at most 15 bytes here. A null return would make
        // LinkedBlockingQueue.add throw NullPointerException.
        if (data.length > MAX_FIRST_FRAME_DATA) {
            Log.e(TAG, "buildFirstFrame() data length exceed " + MAX_FIRST_FRAME_DATA + " Byte");
            return null;
        }
        byte header = buildHeader(mReceiver, mUsage);
        // The length is big-endian and only its low two bytes are sent. For example, 50 becomes
        // 0x00 0x32.
        byte[] lengthAr = intToByteArray(length);
        byte[] buildData = new byte[DATA_POSITION_FIRST_FRAME + data.length + 1];
        System.arraycopy(new byte[]{SINGLE_FRAME, header}, 0, buildData, 0, 2);
        System.arraycopy(lengthAr, 2, buildData, 2, 2);
        System.arraycopy(data, 0, buildData, DATA_POSITION_FIRST_FRAME, data.length);
        // The LRC is computed while its own slot is still 0, so it equals the XOR of every byte
        // before it.
        System.arraycopy(new byte[]{calculateLRC(buildData)}, 0, buildData, data.length + DATA_POSITION_FIRST_FRAME, 1);
        Log.v(TAG, "buildFirstFrame() First frame to send: " + TypeConverter.byteArrayToHexString(buildData));

        return buildData;
    }

    /**
     * Construct consecutive frame and define type sender and counter
     *
     * @param frameNb    consecutive frame number
     * @param data       to be sent
     * @return frame constructed
     */
    private byte[] buildConsecutiveFrame(int frameNb, byte[] data) {
        // The second DATA_POSITION_CONSECUTIVE_FRAME sizes the one-byte LRC slot at the end.
        byte[] buildData = new byte[DATA_POSITION_CONSECUTIVE_FRAME + data.length + DATA_POSITION_CONSECUTIVE_FRAME];
        // Counter 0 would read as SINGLE_FRAME to the receiver, so numbering starts at 1.
        byte[] counter = new byte[]{(byte) (frameNb & 0xFF)};
        System.arraycopy(counter, 0, buildData, 0, DATA_POSITION_CONSECUTIVE_FRAME);
        System.arraycopy(data, 0, buildData, DATA_POSITION_CONSECUTIVE_FRAME, data.length);
        System.arraycopy(new byte[]{calculateLRC(buildData)}, 0, buildData, data.length + DATA_POSITION_CONSECUTIVE_FRAME, 1);
        Log.v(TAG, "buildConsecutiveFrame() number " + frameNb + ", Constructed: " + TypeConverter.byteArrayToHexString(buildData));
        return buildData;
    }

    /**
     * get payload from the frame
     *
     * @param frame   data
     * @param length  of data
     * @param position start data
     * @return data of the frame
     */
    private byte[] getDataFromFrame(byte[] frame, int length, int position) {

        // System.arraycopy throws IndexOutOfBoundsException if position + length exceeds the
        // frame, so callers check the frame length first.
        byte[] data = new byte[length];
        System.arraycopy(frame, position, data, 0, length);
        return data;
    }

    private byte buildHeader(Receiver receiver, Usage usage) {
        // The receiver goes in the high nibble and the usage in the low one. OBU_KZBOX with
        // KEYZEE_BOX gives 0x01, and SCREEN with REFLASH gives 0x80.
        return (byte) ((receiver.getValue() << 4) | usage.getValue());
    }

    /**
     * Calculated the LRC value
     *
     * @param data to calculate
     * @return byte result LRC
     */
    private byte calculateLRC(byte[] data) {
        Log.v(TAG, "calculateLRC() for data: " + TypeConverter.byteArrayToHexString(data));
        // XOR of all bytes. An empty array gives 0.
        byte LRCByte = 0;
        for (byte dataByte : data) {
            LRCByte ^= dataByte;
        }

        return LRCByte;
    }

    private int byteArrayToInt(byte[] value) {
        return (value.length == 4) ? value[3] & 0xFF | (value[2] & 0xFF) << 8 | (value[1] & 0xFF) << 16 | (value[0] & 0xFF) << 24 :
                (value.length == 3) ? value[2] & 0xFF | (value[1] & 0xFF) << 8 | (value[0] & 0xFF) << 16 :
                        (value.length == 2) ? value[1] & 0xFF | (value[0] & 0xFF) << 8 : value[0] & 0xFF;
    }

    private byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

    public enum Usage {
        REFLASH(0), KEYZEE_BOX(1), OBD_LEARNING(2);
        private final int value;

        Usage(int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Receiver {
        OBU_KZBOX(0), MODEM(1), NFC_EXT_1(2), NFC_EXT_2(3), NFC_EXT_3(4), NFC_EXT_4(5), NFC_EXT_5(6), NFC_EXT_6(7), SCREEN(8);
        private final int value;

        Receiver(int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public interface FrameCompleted {
        void onFrameCompleted(byte[] data);
    }


}
