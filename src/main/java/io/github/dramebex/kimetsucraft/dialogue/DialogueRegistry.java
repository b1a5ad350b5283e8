/*
 * Loads dialogue trees from JSON resources under "dialogues" and serves them by id from one shared
 * instance. reload lists the files and parses each one through parseTree, parseConditionalStarts,
 * parseNodes and parseOptions. It then runs DialogueValidator on the result and gathers the good
 * trees in a local map. A file that throws anywhere in that chain is logged and left out, while
 * the rest still load. Only after every file has been tried does reload replace the shared map
 * that get and all read.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.dialogue.action.ActionRegistry;
import io.github.dramebex.kimetsucraft.dialogue.action.DialogueAction;
import io.github.dramebex.kimetsucraft.dialogue.condition.ConditionRegistry;
import io.github.dramebex.kimetsucraft.dialogue.condition.DialogueCondition;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

public final class DialogueRegistry {
    private static final Gson GSON = new Gson();
    private static final DialogueRegistry INSTANCE = new DialogueRegistry();

    /**
     * Keyed by dialogue id, which parseTree ties to the file name; a concurrent map lets get and
     * all run while reload rewrites it.
     */
    private final Map<String, DialogueTree> dialogues = new ConcurrentHashMap<>();

    private DialogueRegistry() {}

    public static DialogueRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Empty for an unknown id, and for every id before the first reload or after clear.
     */
    public Optional<DialogueTree> get(String id) {
        return Optional.ofNullable(dialogues.get(id));
    }

    /**
     * A read-only view, not a snapshot: later reloads show through it.
     */
    public Map<String, DialogueTree> all() {
        return Collections.unmodifiableMap(dialogues);
    }

    public void clear() {
        dialogues.clear();
    }

    public void reload(ResourceManager resourceManager) {
        // Trees collect here first, so the shared map keeps its old contents for the whole loop.
        Map<String, DialogueTree> loaded = new HashMap<>();
        Map<ResourceLocation, Resource> resources = resourceManager.m_214159_("dialogues", path -> path.m_135815_().endsWith(".json"));

        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation fileLocation = entry.getKey();
            try (Reader reader = entry.getValue().m_215508_()) {
                JsonObject root = GsonHelper.m_13776_(GSON, reader, JsonObject.class);
                // A null root is turned into a parse error so it takes the same log-and-skip path
                // as malformed JSON.
                if (root == null) {
                    throw new JsonParseException("Empty or invalid JSON");
                }

                DialogueTree tree = parseTree(fileLocation, root);
                DialogueValidator.validate(tree);

                DialogueTree previous = loaded.put(tree.id(), tree);
                // Ids equal file names, so two files whose names match after the last slash
                // collide and the later one raises this error.
                if (previous != null) {
                    throw new IllegalStateException("Duplicate dialogue id detected: " + tree.id());
                }
            } catch (Exception ex) {
                // A broken file is skipped so the remaining dialogues still load
                KimetsuCraft.LOGGER.error("Failed to load dialogue file {}", fileLocation, ex);
            }
        }

        // If no file loaded, the registry ends up empty rather than keeping the old trees.
        dialogues.clear();
        dialogues.putAll(loaded);
        KimetsuCraft.LOGGER.info("Loaded {} dialogue trees", dialogues.size());
    }

    private static DialogueTree parseTree(ResourceLocation fileLocation, JsonObject root) {
        // id must equal the file name without extension, compared case-sensitively: for a path
        // ending in "intro.json", "intro" passes and "Intro" fails.
        String id = GsonHelper.m_13906_(root, "id");
        String expectedId = fileNameWithoutExtension(fileLocation);
        if (!expectedId.equals(id)) {
            throw new IllegalArgumentException("Dialogue id must match file name. Expected '" + expectedId + "' but found '" + id + "'");
        }

        String startNode = GsonHelper.m_13906_(root, "startNode");
        // getAsJsonArray gives null when "conditionalStarts" is absent, and parseConditionalStarts
        // turns that into an empty list.
        List<ConditionalStart> conditionalStarts = parseConditionalStarts(root.getAsJsonArray("conditionalStarts"));
        Map<String, DialogueNode> nodes = parseNodes(GsonHelper.m_13930_(root, "nodes"));

        return new DialogueTree(id, startNode, conditionalStarts, nodes);
    }

    /**
     * Elements must be JSON objects, since getAsJsonObject throws for anything else; each becomes
     * a ConditionalStart in file order, and the returned list is immutable.
     */
    private static List<ConditionalStart> parseConditionalStarts(JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty()) {
            return List.of();
        }

        List<ConditionalStart> starts = new ArrayList<>(jsonArray.size());
        jsonArray.forEach(element -> {
            JsonObject object = element.getAsJsonObject();
            List<DialogueCondition> conditions = ConditionRegistry.parseAll(object.getAsJsonArray("conditions"));
            String node = GsonHelper.m_13906_(object, "node");
            starts.add(new ConditionalStart(conditions, node));
        });
        return List.copyOf(starts);
    }

    /**
     * Each entry of the nodes object becomes one DialogueNode keyed by its JSON key; Map.copyOf
     * makes the result immutable but does not keep the LinkedHashMap's insertion order.
     */
    private static Map<String, DialogueNode> parseNodes(JsonObject nodesObject) {
        Map<String, DialogueNode> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> nodeEntry : nodesObject.entrySet()) {
            String nodeId = nodeEntry.getKey();
            JsonObject nodeJson = nodeEntry.getValue().getAsJsonObject();
            String text = GsonHelper.m_13906_(nodeJson, "text");
            // speaker is optional and stays null when the key is missing; the validator does not
            // check it.
            String speaker = nodeJson.has("speaker") ? GsonHelper.m_13906_(nodeJson, "speaker") : null;
            JsonArray optionsJson = GsonHelper.m_13933_(nodeJson, "options");
            List<DialogueOption> options = parseOptions(optionsJson);
            nodes.put(nodeId, new DialogueNode(text, speaker, options));
        }
        return Map.copyOf(nodes);
    }

    /**
     * Every option needs text and nextNode strings, and ActionRegistry.parseAll turns a missing
     * "actions" array into an empty list; the list keeps JSON order and is immutable.
     */
    private static List<DialogueOption> parseOptions(JsonArray optionsJson) {
        List<DialogueOption> options = new ArrayList<>(optionsJson.size());
        optionsJson.forEach(element -> {
            JsonObject optionJson = element.getAsJsonObject();
            String text = GsonHelper.m_13906_(optionJson, "text");
            String nextNode = GsonHelper.m_13906_(optionJson, "nextNode");
            List<DialogueCondition> conditions = ConditionRegistry.parseAll(optionJson.getAsJsonArray("conditions"));
            List<DialogueAction> actions = ActionRegistry.parseAll(optionJson.getAsJsonArray("actions"));
            options.add(new DialogueOption(text, nextNode, conditions, actions));
        });
        return List.copyOf(options);
    }

    /**
     * Takes the text after the last slash and drops a trailing ".json":
     * "dialogues/quests/intro.json" gives "intro", and a path with no slash is used whole.
     */
    private static String fileNameWithoutExtension(ResourceLocation location) {
        String path = location.m_135815_();
        int slash = path.lastIndexOf('/');
        String fileName = slash >= 0 ? path.substring(slash + 1) : path;
        if (fileName.endsWith(".json")) {
            return fileName.substring(0, fileName.length() - 5);
        }
        return fileName;
    }
}
