/*
 * Listable of Wallpaper settings, which also admits Icon as a Wallpaper subtype.
 */
package com.minonia.p2p.containers.settings;

public class WallPapers  implements Settings$Listable<Wallpaper> {

}
