// Stand-in for the RongCloud IM client's Conversation (io.rong.imlib.model.Conversation): its
// conversation types, named in lower case in rong:// addresses.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
