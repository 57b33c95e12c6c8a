// Stand-in for the phone's Nokia sound API, which no registry serves: there is no speaker here.
// State 0 is idle, 1 is playing.
package com.nokia.mid.sound;

public class Sound {
    private int state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.state = 0;
    }

    public void setGain(int gain) {
    }

    public void play(int loops) {
        this.state = 1;
    }

    public void stop() {
        this.state = 0;
    }

    public int getState() {
        return state;
    }
}
