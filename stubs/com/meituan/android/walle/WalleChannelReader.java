// Stand-in for Walle's channel reader (com.meituan.android.walle): reads the channel a build writes into
// the installed APK's APK Signing Block, the ID-value pair with ID 0x71777777 whose value is a JSON
// object with "channel". Returns null when the file, the block, the pair or the key is missing.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    /**
     * Only this entry point exists here; the real reader also offers getChannel with a default,
     * getChannelInfo and get for extra keys.
     */
    public static String getChannel(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null) {
            path = context.getPackageCodePath();
        }
        if (path == null) {
            return null;
        }
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            byte[] value = findValue(apk, CHANNEL_ID);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            return json.isNull("channel") ? null : json.getString("channel");
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The value of the pair with the given ID in the APK Signing Block, or null. */
    private static byte[] findValue(RandomAccessFile apk, int id) throws IOException {
        long fileSize = apk.length();
        if (fileSize < EOCD_SIZE) {
            return null;
        }
        // End of Central Directory: 22 bytes plus a comment of at most 65535 bytes, at the end of the file.
        int tailSize = (int) Math.min(fileSize, EOCD_SIZE + 0xFFFF);
        ByteBuffer tail = read(apk, fileSize - tailSize, tailSize);
        int eocd = -1;
        for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_SIZE - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (centralDirOffset < 32 || centralDirOffset > fileSize) {
            return null;
        }
        // The block ends right before the central directory: size (uint64), then the 16-byte magic.
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        if (!BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            return null;
        }
        // The size counts the whole block but its leading size field.
        long blockSize = footer.getLong(0);
        if (blockSize < 24 || blockSize > centralDirOffset - 8 || blockSize > Integer.MAX_VALUE - 8) {
            return null;
        }
        ByteBuffer block = read(apk, centralDirOffset - blockSize - 8, (int) blockSize + 8);
        if (block.getLong(0) != blockSize) {
            return null;
        }
        // ID-value pairs lie between the leading size field and the trailing size field + magic:
        // each is a uint64 length, then a uint32 ID and length - 4 bytes of value.
        block.position(8);
        block.limit(block.capacity() - 24);
        while (block.remaining() >= 12) {
            long length = block.getLong();
            if (length < 4 || length > block.remaining()) {
                return null;
            }
            int pairId = block.getInt();
            byte[] value = new byte[(int) length - 4];
            block.get(value);
            if (pairId == id) {
                return value;
            }
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long position, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(position);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
