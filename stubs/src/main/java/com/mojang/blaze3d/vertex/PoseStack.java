// Stand-in for the game's stack of render transforms.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
