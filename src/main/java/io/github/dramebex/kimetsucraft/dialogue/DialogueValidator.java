/*
 * Rejects a DialogueTree that cannot be walked by throwing IllegalArgumentException at the first
 * problem, and returns normally otherwise. It checks the tree's id and start node, then each
 * conditional start, then every node's text and each option's text and target. Every node
 * reference must be a key of the nodes map, except the option targets "__close__" and "__back__".
 */
package io.github.dramebex.kimetsucraft.dialogue;

import java.util.Map;

public final class DialogueValidator {
    private DialogueValidator() {
    }

    public static void validate(DialogueTree tree) {
        if (isBlank(tree.id())) {
            throw new IllegalArgumentException("Dialogue id cannot be empty");
        }
        if (isBlank(tree.startNode())) {
            throw new IllegalArgumentException("Dialogue startNode cannot be empty: " + tree.id());
        }
        if (tree.nodes() == null || tree.nodes().isEmpty()) {
            throw new IllegalArgumentException("Dialogue has no nodes: " + tree.id());
        }
        // The default start must name an existing node, e.g. startNode "greet" needs a "greet" key
        // in nodes.
        if (!tree.nodes().containsKey(tree.startNode())) {
            throw new IllegalArgumentException("startNode does not exist in nodes: " + tree.id() + " -> " + tree.startNode());
        }

        // parseConditionalStarts never returns null, so trees from DialogueRegistry can be looped
        // over without a check.
        for (ConditionalStart conditionalStart : tree.conditionalStarts()) {
            if (isBlank(conditionalStart.node())) {
                throw new IllegalArgumentException("Conditional start node is empty in dialogue: " + tree.id());
            }
            if (!tree.nodes().containsKey(conditionalStart.node())) {
                throw new IllegalArgumentException("Conditional start points to unknown node in dialogue " + tree.id() + ": " + conditionalStart.node());
            }
        }

        // Nodes are checked in the map's iteration order, which decides which error is reported
        // when several exist.
        for (Map.Entry<String, DialogueNode> nodeEntry : tree.nodes().entrySet()) {
            String nodeId = nodeEntry.getKey();
            DialogueNode node = nodeEntry.getValue();
            if (isBlank(node.text())) {
                throw new IllegalArgumentException("Node text is empty: " + tree.id() + " -> " + nodeId);
            }
            if (node.options() == null) {
                throw new IllegalArgumentException("Node options list is null: " + tree.id() + " -> " + nodeId);
            }
            for (DialogueOption option : node.options()) {
                if (isBlank(option.text())) {
                    throw new IllegalArgumentException("Option text is empty in node: " + tree.id() + " -> " + nodeId);
                }
                if (isBlank(option.nextNode())) {
                    throw new IllegalArgumentException("Option nextNode is empty in node: " + tree.id() + " -> " + nodeId);
                }
                // Reserved targets that close the dialogue or go back instead of naming a node
                boolean isSpecial = "__close__".equals(option.nextNode()) || "__back__".equals(option.nextNode());
                // For example "__close__" passes with no such node, while "shop" fails unless
                // nodes has a "shop" key.
                if (!isSpecial && !tree.nodes().containsKey(option.nextNode())) {
                    throw new IllegalArgumentException("Option nextNode points to unknown node: " + tree.id() + " -> " + nodeId + " -> " + option.nextNode());
                }
            }
        }
    }

    /**
     * null, "" and whitespace-only text such as "  " all count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
