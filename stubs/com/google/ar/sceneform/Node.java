/*
 * Stand-in for Sceneform's Node (a renderer stand-in). The project only checks by reflection that
 * the class is there, so it has no members.
 */
package com.google.ar.sceneform;

public class Node {
}
