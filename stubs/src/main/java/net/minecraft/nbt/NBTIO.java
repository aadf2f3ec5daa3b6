// Stand-in for net.minecraft.nbt.CompressedStreamTools (host helper NBTIO): reads and writes a compound as a gzipped binary file.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NBTIO {
    private NBTIO() {
    }

    /** Writes through a temporary file, then moves it into place. */
    public static void write(NBTTagCompound tag, File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(tmp))))) {
                tag.write(out);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Failures become UncheckedIOException, whereas CompressedStreamTools declares
            // IOException.
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    /** The compound in the file, or null when there is no such file. */
    public static NBTTagCompound read(File file) {
        if (!file.isFile()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return NBTTagCompound.readCompound(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }
}
