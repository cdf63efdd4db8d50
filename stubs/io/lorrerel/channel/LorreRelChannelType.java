// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
package io.lorrerel.channel;

public enum LorreRelChannelType {
    NONE,
    GOOGLE
}
