// Stand-in for Xaero's Minimap xaero.common.IXaeroMinimap: the minimap mod, holding its settings.
package xaero.common;

import xaero.common.settings.ModSettings;

public interface IXaeroMinimap {
    ModSettings getSettings();
}
