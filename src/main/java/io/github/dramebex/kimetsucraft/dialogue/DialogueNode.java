/*
 * Holds one dialogue screen: its text, its speaker name and its selectable options.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import java.util.List;

public record DialogueNode(String text, String speaker, List<DialogueOption> options) {
}
