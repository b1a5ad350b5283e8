// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** SNBT text to tags (the format CompoundTag.toString writes). */
public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern WITH_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[bslfd]", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    private TagParser(StringReader reader) { this.reader = reader; }

    // parseTag
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(new StringReader(text));
        p.reader.skipWhitespace();
        CompoundTag tag = p.readCompound();
        p.reader.skipWhitespace();
        if (p.reader.canRead()) throw CommandErrors.at(p.reader, "Unexpected trailing data");
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw CommandErrors.at(reader, "Expected value");
        char c = reader.peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        if (s.isEmpty()) {
            reader.setCursor(start);
            throw CommandErrors.at(reader, "Expected value");
        }
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            // With a b, s or l suffix this also accepts a leading zero: 01b becomes byte 1 here,
            // while Minecraft keeps it as the string "01b". A decimal such as 1.5b fails the parse
            // below and ends as a string in both.
            if (WITH_SUFFIX.matcher(s).matches()) {
                String n = s.substring(0, s.length() - 1);
                switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
                    case 'b': return ByteTag.of(Byte.parseByte(n));
                    case 's': return ShortTag.of(Short.parseShort(n));
                    case 'l': return LongTag.of(Long.parseLong(n));
                    case 'f': return FloatTag.of(Float.parseFloat(n));
                    case 'd': return DoubleTag.m_128500_(Double.parseDouble(n));
                    default: break;
                }
            }
            if (INT.matcher(s).matches()) return IntTag.of(Integer.parseInt(s));
            if (DOUBLE_PLAIN.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // falls back to a string, as an out-of-range number is not a number of that type
        }
        if (s.equalsIgnoreCase("true")) return ByteTag.of((byte) 1);
        if (s.equalsIgnoreCase("false")) return ByteTag.of((byte) 0);
        return StringTag.m_129297_(s);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            // A quoted empty key such as "" moves the cursor, so it is accepted here; Minecraft
            // rejects any empty key.
            if (key.isEmpty() && start == reader.getCursor()) throw CommandErrors.at(reader, "Expected key");
            reader.skipWhitespace();
            reader.expect(':');
            tag.m_128365_(key, readValue());
            if (!separator()) break;
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (reader.canRead(3) && reader.peek(2) == ';' && "BIL".indexOf(reader.peek(1)) >= 0) {
            char kind = reader.peek(1);
            reader.skip();
            reader.skip();
            reader.skip();
            // Any numeric element is converted to the array's type here, so [B;1,2] and [I;1.5]
            // parse. Minecraft requires each element to already have that type, such as 1b in a
            // byte array or 1L in a long array, and throws otherwise.
            List<Tag> values = readElements();
            return switch (kind) {
                case 'B' -> {
                    byte[] a = new byte[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = number(values.get(i)).getAsByte();
                    yield new ByteArrayTag(a);
                }
                case 'I' -> {
                    int[] a = new int[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = number(values.get(i)).getAsInt();
                    yield new IntArrayTag(a);
                }
                default -> {
                    long[] a = new long[values.size()];
                    for (int i = 0; i < a.length; i++) a[i] = number(values.get(i)).getAsLong();
                    yield new LongArrayTag(a);
                }
            };
        }
        reader.skip();
        ListTag list = new ListTag();
        int start = reader.getCursor();
        try {
            for (Tag t : readElements()) list.add(t);
        } catch (UnsupportedOperationException e) {
            throw CommandErrors.at(reader.getString(), start, "Can't insert mixed tag types into a list");
        }
        return list;
    }

    private NumericTag number(Tag t) throws CommandSyntaxException {
        if (t instanceof NumericTag n) return n;
        throw CommandErrors.at(reader, "Expected a number in an array");
    }

    private List<Tag> readElements() throws CommandSyntaxException {
        List<Tag> out = new ArrayList<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            out.add(readValue());
            if (!separator()) break;
        }
        reader.skipWhitespace();
        reader.expect(']');
        return out;
    }
}
