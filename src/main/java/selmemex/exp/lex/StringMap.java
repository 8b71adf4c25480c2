/*
 * Maps ASCII strings to values with a character trie, optionally folding keys and lookups to lower
 * case. One lookup returns the value of the longest stored key that prefixes the text from an
 * index; the other needs an exact match of a substring.
 */
package selmemex.exp.lex;

public class StringMap<T> {

  private CharItem<T> rootCharItem = new CharItem<T>();
  private boolean caseSensitive;

  public StringMap(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  public boolean put(String str, T value) {
    return this.rootCharItem.put(str, 0, value);
  }

  public T get(String str, int index) {
    return this.rootCharItem.get(str, index);
  }

  public T get(String str, int start, int end) {
    return this.rootCharItem.get(str, start, end);
  }

  public StringMap() {
    this(true);
  }

  // TEST
  public static void main(String[] args) {
    // Prints double: the longest stored prefix wins over do.
    StringMap<String> s = new StringMap<String>();
    s.put("do", "do");
    s.put("double", "double");
    String w = s.get("double", 0);
    System.err.println(w);
  }

  /**
   * Each node has one child slot per ASCII character and the value of the key ending at this node,
   * null if none.
   */
  private class CharItem<T> {
    private T value;
    private CharItem<T>[] items = new StringMap.CharItem[128];

    /**
     * A character at or above 127 makes put return false; nodes already created for earlier
     * characters stay in the trie.
     */
    private boolean put(String str, int i, T value) {
      if (i == str.length()) {
        this.value = value;
        return true;
      } else {
        char ch = str.charAt(i);
        if (!caseSensitive) {
          ch = Character.toLowerCase(ch);
        }
        if (ch < 127 && ch >= 0) {
          if (items[ch] == null) {
            items[ch] = new CharItem<T>();
          }
          CharItem<T> item = items[ch];
          return item.put(str, i + 1, value);
        } else {
          return false;
        }
      }
    }

    /**
     * Descends as far as the text allows and, on the way back up, keeps the deepest node value
     * found, so with do and double stored, doubt returns do.
     */
    private T get(String str, int i) {
      T value = null;
      if (i < str.length()) {
        char ch = str.charAt(i);
        if (ch < 128 && ch >= 0) {
          if (!caseSensitive) {
            ch = Character.toLowerCase(ch);
          }
          CharItem<T> item = items[ch];
          if (item != null) {
            value = item.get(str, i + 1);
            if (value == null) {
              value = item.value;
            }
          }
        }
      }
      return value;
    }

    /**
     * Exact match of str from start to end exclusive: a missing child or a start past the string
     * gives null.
     */
    private T get(String str, int start, int end) {
      T value;
      if (start == end) {
        value = this.value;
      } else {
        value = null;
        if (start < str.length()) {
          char ch = str.charAt(start);
          if (ch < 128 && ch >= 0) {
            if (!caseSensitive) {
              ch = Character.toLowerCase(ch);
            }
            CharItem<T> item = items[ch];
            if (item != null) {
              value = item.get(str, start + 1, end);
            }
          }
        }
      }
      return value;
    }

  }

}
