// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

/** A literal or translatable text that can be styled and appended to. */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static Map<String, String> language;

    private final String text;          // literal text or translation key
    private final Object[] args;        // null for a literal
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, Object[] args) {
        this.text = text == null ? "" : text;
        this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(key, args == null ? new Object[0] : args); }

    public String getKey() { return text; }

    // append
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return m_7220_(literal(literal)); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    // withStyle(UnaryOperator<Style>)
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    // withStyle(Style)
    public MutableComponent m_130948_(Style s) { return setStyle(s); }

    // withStyle(ChatFormatting)
    public MutableComponent m_130940_(ChatFormatting f) { return setStyle(style.applyFormat(f)); }

    // withStyle(ChatFormatting...)
    public MutableComponent m_130944_(ChatFormatting... fs) {
        Style s = style;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return setStyle(s);
    }

    @Override public Style m_7383_() { return style; }

    @Override
    public String contentsString() {
        if (args == null) return text;
        // Unlike Minecraft, which uses the selected language, keys resolve only from en_us files
        // on the class path, read once and cached.
        String pattern = translations().get(text);
        if (pattern == null) {
            if (args.length == 0) return text;
            // A key with no translation gives the key and its arguments, e.g. key a.b with 3 and
            // foo gives "a.b (3, foo)", where Minecraft shows only the key.
            StringBuilder b = new StringBuilder(text).append(" (");
            for (int i = 0; i < args.length; i++) b.append(i > 0 ? ", " : "").append(argText(args[i]));
            return b.append(')').toString();
        }
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An argument index out of range gives empty text here, where Minecraft falls back to
            // showing the key.
            m.appendReplacement(out, Matcher.quoteReplacement(index >= 0 && index < args.length ? argText(args[index]) : ""));
        }
        m.appendTail(out);
        return out.toString().replace("%%", "%");
    }

    private static String argText(Object o) {
        return o instanceof Component c ? c.getString() : String.valueOf(o);
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(contentsString());
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, args == null ? null : args.clone());
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.m_6881_());
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.text.equals(text) && java.util.Arrays.equals(c.args, args)
                && c.siblings.equals(siblings) && c.style.equals(style);
    }

    @Override
    public int hashCode() { return text.hashCode() * 31 + siblings.hashCode(); }

    @Override
    public String toString() { return getString(); }

    /** en_us translations found on the class path under assets/NAMESPACE/lang/en_us.json. */
    private static synchronized Map<String, String> translations() {
        if (language != null) return language;
        language = new HashMap<>();
        for (String ns : new String[] {"minecraft", "kimetsucraft"}) {
            try {
                Enumeration<URL> urls = MutableComponent.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        com.google.gson.JsonObject obj = com.google.gson.JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        obj.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception ignored) {
                // a missing or broken language file leaves the keys as they are
            }
        }
        return language;
    }
}
