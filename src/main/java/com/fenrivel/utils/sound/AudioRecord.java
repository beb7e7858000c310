/*
 * Declares an AudioRecord class in the sound package that has no members.
 */
package com.fenrivel.utils.sound;

public class AudioRecord {

}
