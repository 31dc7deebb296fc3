package io.syremex.files;

import io.syremex.collections.Map;
import io.syremex.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text (a shader source) from a URI, as FileUtils.open resolves it, and keeps or drops
 * the lines between "@if name", "@else" and "@endif" (nestable), each on a line of its own. A
 * condition holds when the replacement value for name is "true", so one source gives different
 * texts for different replacements.
 */
public class TextReader {

  private final Map<String, String> replacements;

  public TextReader(Map<String, String> replacements) {
    this.replacements = replacements;
  }

  /**
   * Returns null when the text cannot be read.
   */
  public String parse(String uri) {
    String text;
    try (InputStream input = FileUtils.open(uri)) {
      if (input == null) {
        Logger.error("Not found: " + uri);
        return null;
      }
      text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      Logger.trace("Cannot read " + uri, e);
      return null;
    }

    StringBuilder out = new StringBuilder(text.length());
    // One entry per open @if: whether its current branch is kept.
    boolean[] kept = new boolean[16];
    int depth = 0;
    for (String line : text.split("\n", -1)) {
      String directive = line.trim();
      boolean visible = depth == 0 || kept[depth - 1];
      if (directive.startsWith("@if ")) {
        kept[depth] = visible && "true".equals(replacements.get(directive.substring(4).trim()));
        depth++;
      } else if (directive.equals("@else")) {
        kept[depth - 1] = (depth == 1 || kept[depth - 2]) && !kept[depth - 1];
      } else if (directive.equals("@endif")) {
        depth--;
      } else if (visible) {
        out.append(line).append('\n');
      }
    }
    return out.toString();
  }
}
