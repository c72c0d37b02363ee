// Stand-in for FML.
package net.neoforged.fml.event.lifecycle;

public class InterModEnqueueEvent extends net.neoforged.bus.api.Event {
}
