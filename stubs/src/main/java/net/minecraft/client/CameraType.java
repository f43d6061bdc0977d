// Stand-in for Minecraft's net.minecraft.client.CameraType (1.21.1): the camera's view (first person here).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
