/* Stand-in for the aviation radio (no radio here): plays the radio's side of the CI-V link. */
package standin.radio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses each frame the app sends (FE FE 9E E0 id data FD) and answers it (FE FE E0 9E ...) from
 * the request and from what it keeps: transfer mode, group names, waypoint records in arrival
 * order, plans by root and kind, and the Direct-To record. Checksums are recomputed and checked;
 * a bad one, or a transfer outside transfer mode, is answered NG (id + 01).
 */
public class RadioStandIn {
    private static final byte RADIO = (byte) 0x9E;
    private static final byte APP = (byte) 0xE0;
    private static final byte ESC = (byte) 0xFF;
    private static final byte[] TRANSFER = {0x1A, (byte) 0xE8, 0x03};
    private static final int MODE = 0x00;
    private static final int TYPE_SET = 0x10;
    private static final int WPT_SET = 0x11;
    private static final int FPL_SET = 0x12;
    private static final int GROUP_SET = 0x13;
    private static final int DIRECT_TO = 0x14;
    private static final int TYPE_GET = 0x20;
    private static final int WPT_GET = 0x21;
    private static final int FPL_GET = 0x22;
    private static final int GROUP_GET = 0x23;

    public boolean transferMode;
    /** group number -> 12 name bytes */
    public final Map<Integer, byte[]> groupNames = new TreeMap<>();
    /** 33-byte waypoint records in arrival order */
    public final List<byte[]> waypoints = new ArrayList<>();
    /** root -> kind -> payload */
    public final Map<Integer, Map<Integer, byte[]>> plans = new TreeMap<>();
    /** name[12], lat[4], lon[4], angle[2], magDev[2]; null until one is sent */
    public byte[] directTo;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Takes bytes as they arrive and returns the answers to the frames they complete. */
    public synchronized byte[] feed(byte[] chunk, int len) {
        pending.write(chunk, 0, len);
        byte[] buf = pending.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = -1;
        int consumed = 0;
        for (int i = 0; i < buf.length; i++) {
            if (i + 1 < buf.length && buf[i] == (byte) 0xFE && buf[i + 1] == (byte) 0xFE) {
                start = i + 2;
                i++;
            } else if (buf[i] == (byte) 0xFD && start >= 0) {
                byte[] reply = answer(Arrays.copyOfRange(buf, start, i));
                if (reply != null) {
                    out.write(0xFE);
                    out.write(0xFE);
                    out.write(APP);
                    out.write(RADIO);
                    out.write(reply, 0, reply.length);
                    out.write(0xFD);
                }
                start = -1;
                consumed = i + 1;
            }
        }
        pending.reset();
        pending.write(buf, consumed, buf.length - consumed);
        return out.toByteArray();
    }

    /** Answers one frame body (to, from, command id, data); null when it isn't for this radio. */
    private byte[] answer(byte[] body) {
        if (body.length < 2 || body[0] != RADIO || body[1] != APP) {
            return null;
        }
        byte[] cmd = Arrays.copyOfRange(body, 2, body.length);
        if (cmd.length < 4 || !Arrays.equals(Arrays.copyOf(cmd, 3), TRANSFER)) {
            return new byte[]{(byte) 0xFA};
        }
        byte[] id = Arrays.copyOf(cmd, 4);
        byte[] data = Arrays.copyOfRange(cmd, 4, cmd.length);
        int sub = cmd[3] & 0xFF;
        if (sub == MODE) {
            byte[] mode = unescape(data);
            if (mode.length != 1 || (mode[0] != 0 && mode[0] != 1)) {
                return status(id, false);
            }
            transferMode = mode[0] == 0;
            return status(id, true);
        }
        if (!transferMode) {
            return status(id, false);
        }
        switch (sub) {
            case TYPE_SET:
                return setDataType(id, unescape(data));
            case TYPE_GET:
                return getDataType(id, unescape(data));
            case GROUP_SET: {
                byte[] payload = checked(id, data);
                if (payload == null || payload.length != 13) {
                    return status(id, false);
                }
                groupNames.put(payload[0] & 0xFF, Arrays.copyOfRange(payload, 1, 13));
                return status(id, true);
            }
            case GROUP_GET: {
                byte[] req = unescape(data);
                byte[] name = req.length == 1 ? groupNames.get(req[0] & 0xFF) : null;
                return withChecksum(id, name == null ? new byte[]{(byte) 0xFF} : concat(req, name));
            }
            case WPT_SET: {
                byte[] payload = checked(id, data);
                if (payload == null || payload.length != 33) {
                    return status(id, false);
                }
                waypoints.add(payload);
                return status(id, true);
            }
            case WPT_GET: {
                byte[] req = unescape(data);
                int ch = req.length == 2 ? ((req[0] & 0x0F) << 8) | (req[1] & 0xFF) : 0;
                boolean known = req.length == 2 && (req[0] & 0xF0) == 0 && ch >= 1 && ch <= waypoints.size();
                return withChecksum(id, known ? waypoints.get(ch - 1) : req);
            }
            case FPL_SET: {
                byte[] payload = checked(id, data);
                if (payload == null || payload.length < 2 || (payload[1] & 0xFF) > 2) {
                    return status(id, false);
                }
                plans.computeIfAbsent(payload[0] & 0xFF, k -> new TreeMap<>())
                        .put(payload[1] & 0xFF, Arrays.copyOfRange(payload, 2, payload.length));
                return status(id, true);
            }
            case FPL_GET: {
                byte[] req = unescape(data);
                Map<Integer, byte[]> plan = req.length == 2 ? plans.get(req[0] & 0xFF) : null;
                byte[] part = plan != null ? plan.get(req[1] & 0xFF) : null;
                return withChecksum(id, part == null ? new byte[]{(byte) 0xFF, req.length == 2 ? req[1] : 0}
                        : concat(req, part));
            }
            case DIRECT_TO: {
                byte[] payload = checked(id, data);
                if (payload == null || payload.length != 24) {
                    return status(id, false);
                }
                directTo = payload;
                return status(id, true);
            }
            default:
                return status(id, false);
        }
    }

    /** Type 0 waypoints (2-byte count), 1 plans, 2 group names: announcing a transfer clears that store. */
    private byte[] setDataType(byte[] id, byte[] req) {
        int type = req.length > 0 ? req[0] : -1;
        if (type == 0 && req.length == 3) {
            waypoints.clear();
        } else if (type == 1 && req.length == 2) {
            plans.clear();
        } else if (type == 2 && req.length == 2) {
            groupNames.clear();
        } else {
            return status(id, false);
        }
        return status(id, true);
    }

    private byte[] getDataType(byte[] id, byte[] req) {
        int type = req.length == 1 ? req[0] : -1;
        byte[] answer;
        if (type == 0) {
            answer = new byte[]{0, (byte) (waypoints.size() >> 8), (byte) waypoints.size()};
        } else if (type == 1) {
            answer = new byte[]{1, (byte) plans.size()};
        } else if (type == 2) {
            answer = new byte[]{2, (byte) groupNames.size()};
        } else {
            return status(id, false);
        }
        return concat(id, escape(answer));
    }

    private static byte[] status(byte[] id, boolean ok) {
        return concat(id, new byte[]{(byte) (ok ? 0x00 : 0x01)});
    }

    /** The payload of escaped data whose last (escaped) byte is the checksum; null when it doesn't match. */
    private static byte[] checked(byte[] id, byte[] data) {
        int sum = (RADIO & 0xFF) + (APP & 0xFF) + sum(id);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int len = (data[i] == ESC && i + 1 < data.length && data[i + 1] >= 0x0A && data[i + 1] <= 0x0F) ? 2 : 1;
            byte value = len == 2 ? (byte) (data[i + 1] | 0xF0) : data[i];
            if (i + len >= data.length) {
                return ((sum & 0xFF) == (value & 0xFF)) ? payload.toByteArray() : null;
            }
            sum += sum(Arrays.copyOfRange(data, i, i + len));
            payload.write(value);
            i += len;
        }
        return null;
    }

    private static byte[] withChecksum(byte[] id, byte[] payload) {
        byte[] escaped = escape(payload);
        int sum = (RADIO & 0xFF) + (APP & 0xFF) + sum(id) + sum(escaped);
        return concat(id, concat(escaped, escape(new byte[]{(byte) sum})));
    }

    private static int sum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return sum;
    }

    /** FA..FF travel as FF, low nibble. */
    static byte[] escape(byte[] src) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : src) {
            if ((b & 0xFF) >= 0xFA) {
                out.write(ESC);
                out.write(b & 0x0F);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    static byte[] unescape(byte[] src) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < src.length; i++) {
            if (src[i] == ESC && i + 1 < src.length && src[i + 1] >= 0x0A && src[i + 1] <= 0x0F) {
                out.write(src[++i] | 0xF0);
            } else {
                out.write(src[i]);
            }
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
