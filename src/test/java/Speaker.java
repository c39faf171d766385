/*
 * Test stand-in for the phone's sound device: a synthesizer, chosen as the default one
 * (javax.sound.midi.Synthesizer in pom.xml), that only counts the notes the MIDlet's players
 * send it.
 */
import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;
import java.util.Collections;
import java.util.List;

/**
 * As a MidiDeviceProvider it describes a single device and returns the same Device whatever info
 * is asked for, so every lookup that reaches this provider shares one counter.
 */
public class Speaker extends MidiDeviceProvider {
    /**
     * Number of NOTE_ON messages received since the class loaded; volatile so the test thread
     * reading it in notesDuring sees increments made by the thread that sends notes.
     */
    static volatile int notes;
    /**
     * Anonymous subclass because MidiDevice.Info's constructor is protected; both getDeviceInfo
     * methods return this one instance.
     */
    private static final MidiDevice.Info INFO = new MidiDevice.Info("Speaker", "tests", "counts notes", "1") {
    };
    private static final Device DEVICE = new Device();

    /**
     * Notes heard during the next milliseconds.
     */
    static int notesDuring(long milliseconds) throws InterruptedException {
        // Takes the difference of two snapshots, e.g. 40 before and 55 after the sleep gives 15.
        int before = notes;
        Thread.sleep(milliseconds);
        return notes - before;
    }

    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[]{INFO};
    }

    /**
     * The info argument is ignored, so even a foreign Info yields this device.
     */
    public MidiDevice getDevice(MidiDevice.Info info) {
        return DEVICE;
    }

    /**
     * Implements Receiver itself so getReceiver and getReceivers can hand back this object, and
     * Synthesizer so it can be chosen where a synthesizer is wanted.
     */
    private static final class Device implements Synthesizer, Receiver {
        public void send(MidiMessage message, long timeStamp) {
            // Only the NOTE_ON command counts; velocity is not checked, so a zero-velocity note-on
            // is counted too, while note-offs, program changes and non-short messages are ignored.
            if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON) {
                notes++;
            }
        }

        public Info getDeviceInfo() {
            return INFO;
        }

        /**
         * Opening and closing do nothing and isOpen stays true, so callers may skip open().
         */
        public void open() {
        }

        public void close() {
        }

        public boolean isOpen() {
            return true;
        }

        /**
         * Minus one tells callers that timestamps are not supported.
         */
        public long getMicrosecondPosition() {
            return -1;
        }

        /**
         * Minus one means unlimited receivers; with zero transmitters, getTransmitter throws.
         */
        public int getMaxReceivers() {
            return -1;
        }

        public int getMaxTransmitters() {
            return 0;
        }

        public Receiver getReceiver() {
            return this;
        }

        public List<Receiver> getReceivers() {
            return Collections.<Receiver>singletonList(this);
        }

        public Transmitter getTransmitter() {
            throw new UnsupportedOperationException();
        }

        public List<Transmitter> getTransmitters() {
            return Collections.emptyList();
        }
    
        public int getMaxPolyphony() {
            return 16;
        }

        public long getLatency() {
            return 0;
        }

        /**
         * No channels, so notes played through MidiChannel objects rather than a Receiver are
         * never counted.
         */
        public MidiChannel[] getChannels() {
            return new MidiChannel[0];
        }

        public VoiceStatus[] getVoiceStatus() {
            return new VoiceStatus[0];
        }

        public boolean isSoundbankSupported(Soundbank soundbank) {
            return false;
        }

        public boolean loadInstrument(Instrument instrument) {
            return false;
        }

        public void unloadInstrument(Instrument instrument) {
        }

        public boolean remapInstrument(Instrument from, Instrument to) {
            return false;
        }

        public Soundbank getDefaultSoundbank() {
            return null;
        }

        public Instrument[] getAvailableInstruments() {
            return new Instrument[0];
        }

        public Instrument[] getLoadedInstruments() {
            return new Instrument[0];
        }

        public boolean loadAllInstruments(Soundbank soundbank) {
            return false;
        }

        public void unloadAllInstruments(Soundbank soundbank) {
        }

        public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
            return false;
        }

        public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
        }
    }
}
