// Stand-in for FML: messages between mods.
package net.neoforged.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class InterModComms {
    private static final List<IMCMessage> MESSAGES = new CopyOnWriteArrayList<>();

    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {}

    public static boolean sendTo(String modId, String method, Supplier<?> thing) { return MESSAGES.add(new IMCMessage(modId, method, thing)); }

    /**
     * Reading leaves messages queued, whereas FML drains them.
     */
    public static Stream<IMCMessage> getMessages(String modId) { return MESSAGES.stream().filter(message -> message.modId().equals(modId)); }
}
