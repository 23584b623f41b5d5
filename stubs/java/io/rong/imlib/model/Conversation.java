// Stand-in for RongCloud IMLib's Conversation (not served): only its conversation types.
package io.rong.imlib.model;

public class Conversation {
    /**
     * Only three types here; the real enum has more, such as CHATROOM.
     */
    public enum ConversationType {
        PRIVATE(1, "private"), GROUP(3, "group"), SYSTEM(6, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
