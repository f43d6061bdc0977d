// Stand-in for FML's net.neoforged.fml.event.lifecycle.ParallelDispatchEvent: a mod-bus setup event whose queued work runs at once (one thread here).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
}
