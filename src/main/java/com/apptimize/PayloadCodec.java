package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class PayloadCodec {
    private static final String[] STRINGS;
    public static final byte[] PUBLIC_KEY;

    // Decodes the XOR-masked string constants.
    static {
        String[] encoded = {":17Hh\u001f06I}\u000b\u007f0X`\u001b\u007f!S{\u0000;-S\u007f", "=\f\u0005\u0012],\u001dkmS,\fumy\u000b;-S\u007f", ":\u000b\u0002\u0010 ", ",01Q|O1+I8\n1'Oa\u001f+dIp\n\u007f4\\a\u00030%Y", "=\f\u0005", ":\u000b\u0002\u0010 ", "9>(H}O67\u001dv\u0000+dN}\u001d6%Qq\u0015>&Q}", "JovE", ":17Hh\u001f06I}\u000b\u007f0X`\u001b\u007f!S{\u0000;-S\u007f", ":\u000b\u0002\u0010 ", "<\u0017\u0005\u0010)", "+6#Xk\u001b\u007f%Q\u007f\u0000--Ip\u0002\u007f*RlO>2\\q\u0003>&Q}", ":\u000b\u0002\u0010 ", "\u0001*(Q"};
        String[] builder = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int offset = 0; offset < chars.length; offset++) {
                final int mask;

                switch (offset % 5) {
                    case 0:
                        mask = 0x6F;
                        break;

                    case 1:
                        mask = 0x5F;
                        break;

                    case 2:
                        mask = 0x44;
                        break;

                    case 3:
                        mask = 0x3D;
                        break;

                    default:
                        mask = 0x18;
                        break;
                }

                chars[offset] = (char) (chars[offset] ^ mask);
            }
            builder[index] = new String(chars).intern();
        }
        STRINGS = builder;

        PUBLIC_KEY = new byte[]{ };
    }

    private static final String TAG = PayloadCodec.class.getSimpleName();

    public static byte[] readAll(InputStream inputStream) {
        try {
            boolean b = ValueProvider.counter != 0;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                byte buffer[] = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);

                    if (b) {
                        break;
                    }
                }
                inputStream.close();
                return outputStream.toByteArray();
            } finally {
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] gzip(String data) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] dataBytes = data.getBytes(STRINGS[5]);

            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(output);
            try {
                gzipOutputStream.write(dataBytes);
            } finally {
                gzipOutputStream.close();
                output.close();
            }
            byte[] gzippedBytes = output.toByteArray();
            return gzippedBytes;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static String gunzip(byte[] data) throws IOException {
        InputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(data));
        byte[] bytes = readAll(inputStream);
        return new String(bytes, STRINGS[12]);
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(STRINGS[7], b));
        }
        return sb.toString();
    }

    public static String encrypt(String plaintext) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[4]);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(PUBLIC_KEY);
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            Cipher cipher = Cipher.getInstance(STRINGS[1]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] plaintextBytes = plaintext.getBytes(STRINGS[2]);
            byte[] encrypted = processBlocks(plaintextBytes, Cipher.ENCRYPT_MODE, cipher);

            return ByteEncoder.encode(encrypted);
        } catch (GeneralSecurityException e) {
            Logger.error(TAG, STRINGS[3], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, STRINGS[0], e);
            return "";
        }
    }

    private static byte[] processBlocks(byte[] data, int mode, Cipher cipher)
            throws BadPaddingException, IllegalBlockSizeException {
        boolean b = ValueProvider.counter != 0;

        byte[] processed = new byte[0];
        byte[] block = new byte[0];

        int blockSize = mode == Cipher.ENCRYPT_MODE ? 100 : 128;

        block = new byte[Math.min(blockSize, data.length)];
        for (int i = 0; i < data.length; i += 1) {
            if (i > 0 && i % blockSize == 0) {
                processed = concat(processed, cipher.doFinal(block));
                int finlen = i + blockSize > data.length ? data.length - i : blockSize;
                block = new byte[finlen];
            }
            block[i % blockSize] = data[i];

            if (b) {
                break;
            }
        }

        processed = concat(processed, cipher.doFinal(block));
        return processed;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] combined = new byte[a.length + b.length];
        System.arraycopy(a, 0, combined, 0, a.length);
        System.arraycopy(b, 0, combined, a.length, b.length);
        return combined;
    }

    /*
     * Computes a digest over the sorted union of all names passed in.
     * The order of the lists does not matter.
     */
    public static String computeDigest(List<String> assetXNames, List<String> assetNames,
                                       List<String> assetX1Names, List<String> assetX2Names) {
        try {
            SortedSet<String> allNames = new TreeSet<String>();

            if (assetXNames != null) {
                allNames.addAll(assetXNames);
            }

            if (assetNames != null) {
                allNames.addAll(assetNames);
            }

            if (assetX1Names != null) {
                allNames.addAll(assetX1Names);
            }

            if (assetX2Names != null) {
                allNames.addAll(assetX2Names);
            }

            byte[] doubleb0x = new byte[]{(byte) 0, (byte) 0};

            MessageDigest digester = MessageDigest.getInstance(STRINGS[10]);
            for (String name : allNames) {
                digester.update(doubleb0x);
                digester.update(name.getBytes(STRINGS[9]));
            }

            return toHex(digester.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(TAG, STRINGS[11], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, STRINGS[8], e);
            return "";
        }
    }

    /*
     * Converts doubles and floats with no decimal part to longs.
     */
    private static Object normalizeNumber(Object object) {
        boolean b = ValueProvider.counter != 0;

        if (object instanceof Double) {
            Double d = (Double) object;
            if (d == (long) (double) d) {
                return (long) (double) d;
            }

            if (!b) {
                return object;
            }
        }

        if (object instanceof Float) {
            Float f = (Float) object;
            if (f == (long) (float) f) {
                return (long) (float) f;
            }
        }

        return object;
    }

    /*
     * Checksum an object.
     * For scalars, we compute an Adler-32 checksum of the toString() of the object.
     * For collections, we form the xor of the checksums of each element.
     * For maps, we form the xor of the checksums for each key-value pair in the map.
     * Numeric types and strings map to the same values.
     */
    public static long checksum(Object object) {
        boolean b = ValueProvider.counter != 0;

        Adler32 adler32 = new Adler32();
        if (object instanceof Collection<?>) {
            long checksum = 0;
            for (Object element : (Collection) object) {
                checksum ^= checksum(element);
                if (b) {
                    break;
                }
            }
            updateChecksum(adler32, checksum);

            if (!b) {
                return adler32.getValue();
            }
        }
        if (object instanceof Map<?, ?>) {
            updateChecksum(adler32, mapChecksum((Map<?, ?>) object));

            if (!b) {
                return adler32.getValue();
            }
        }

        if (object == null) {
            adler32.update(STRINGS[13].getBytes());
            if (b) {
                adler32.update(normalizeNumber(object).toString().getBytes());
            }
        } else {
            adler32.update(normalizeNumber(object).toString().getBytes());
        }

        return adler32.getValue();
    }

    public static long mapChecksum(Map<?, ?> map) {
        boolean b = ValueProvider.counter != 0;

        long checksum = 0;
        Adler32 adler32 = new Adler32();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            updateChecksum(adler32, checksum(entry.getKey()));
            updateChecksum(adler32, checksum(entry.getValue()));
            checksum ^= adler32.getValue();
            adler32.reset();

            if (b) {
                break;
            }
        }
        return checksum;
    }

    public static void updateChecksum(Checksum checksum, long value) {
        byte[] b = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();

        checksum.update(b, 0, b.length);
    }

    public static void verifySerializable(Object value) {
        if (DebugConfig.enabled) {
            ObjectOutputStream oos;

            try {
                oos = new ObjectOutputStream(new ByteArrayOutputStream());
                oos.writeObject(value);
            } catch (IOException e) {
                Logger.warn(TAG, STRINGS[6], e);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
