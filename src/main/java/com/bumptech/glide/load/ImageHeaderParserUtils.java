package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Static helpers for decoding images using {@link ImageHeaderParser}s.
 */
public final class ImageHeaderParserUtils {

  /**
   * A get type algorithm that reads bytes from a stream until an {@link
   * com.bumptech.glide.load.ImageHeaderParser.ImageType} is returned
   * or we run out of parsers.
   *
   * @param parsers    An ordered list of {@link com.bumptech.glide.load.ImageHeaderParser}s that will be
   *                   used to read the type from the stream.
   * @param is         An {@link InputStream} to use to read bytes as requested by the individual
   *                   parsers.
   * @param byteArrayPool The pool to use to obtain a byte array to pass to the individual
   *                      parsers.
   */
  public static ImageType getType(List<ImageHeaderParser> parsers, final InputStream is,
      final ArrayPool byteArrayPool) throws IOException {
    // A null stream gives UNKNOWN without consulting any parser.
    if (is == null) {
      return ImageType.UNKNOWN;
    } else {
      // wrap original stream so that mark and reset are supported
      final InputStream unclosableStream = is.markSupported() ? is
          : new RecyclableBufferedInputStream(is, byteArrayPool);
      // The mark read limit is 5242880 bytes. A parser that reads past it can make reset() throw
      // IOException.
      unclosableStream.mark(5242880);
      // Parsers are tried in list order, and the first result that is not UNKNOWN wins.
      return g(parsers, new g_2() {
        @Override
        public ImageType a(ImageHeaderParser parser) throws IOException {
          try {
            return parser.getType(unclosableStream);
          } finally {
            // The reset is in finally so every following parser starts from the marked position,
            // even when a parser throws.
            unclosableStream.reset();
          }
        }
      });
    }
  }

  /**
   * A get type algorithm that reads bytes from a buffer until an {@link
   * ImageType} is returned or we run out of parsers.
   *
   * @param parsers An ordered list of {@link ImageHeaderParser}s that will be used to read the
   *                type from the buffer.
   * @param buffer  A {@link ByteBuffer} to read the type from.
   */
  public static ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
      throws IOException {
    // A null buffer gives UNKNOWN.
    if (buffer == null) {
      return ImageType.UNKNOWN;
    } else {
      // The same buffer goes to every parser with no rewind here, so each parser sees whatever
      // position the previous one left.
      return g(parsers, new g_2() {
        @Override
        public ImageType a(ImageHeaderParser parser) throws IOException {
          return parser.getType(buffer);
        }
      });
    }
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool) throws IOException {
    // Each parser reads a fresh stream opened on the rewound descriptor. Close errors are
    // swallowed so they cannot replace the parser's result or exception.
    return g(parsers, new g_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
              new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // Ignored
            }
          }
          // Rewinding after close leaves the descriptor at its start for the next parser and for
          // the caller.
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * A get orientation algorithm that reads bytes from a stream until an
   * orientation int is obtained or we run out of parsers.
   *
   * @param parsers    An ordered list of {@link ImageHeaderParser}s that will be used to read the
   *                   orientation from the stream.
   * @param is         An {@link InputStream} to use to read bytes as requested by the individual
   *                   parsers.
   * @param byteArrayPool The pool to use to obtain a byte array to pass to the individual
   *                      parsers.
   */
  public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is,
                                   final ArrayPool byteArrayPool) throws IOException {
    // -1 is the same "no orientation" value that c returns.
    if (is == null) {
      return -1;
    } else {
      // wrap original stream so that mark and reset are supported
      final InputStream unclosableStream = is.markSupported() ? is
              : new RecyclableBufferedInputStream(is, byteArrayPool);
      // reset is required after getting orientation. next call continue from start
      unclosableStream.mark(5242880);
      return c(parsers, new f_2() {
        @Override
        public int a(ImageHeaderParser parser) throws IOException {
          try {
            return parser.getOrientation(unclosableStream, byteArrayPool);
          } finally {
            unclosableStream.reset();
          }
        }
      });
    }
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
                                   final ParcelFileDescriptorRewinder rewinder,
                                   final ArrayPool byteArrayPool) throws IOException {
    // This uses the same open, close and rewind cycle as the descriptor getType, once per parser.
    return c(parsers, new f_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // Ignored
            }
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }
  /** Returns the first orientation found by the parsers, or -1 if none finds one. */
  public static int c(List<ImageHeaderParser> parsers, f_2 parser)
          throws IOException {
    // An empty list gives -1. An exception from one parser propagates and skips the rest.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      final int parsed = parser.a(imageHeaderParser);
      if (parsed != -1) {
        return parsed;
      }
    }

    return -1;
  }
  /** Returns the first known type found by the parsers, or {@link ImageType#UNKNOWN}. */
  public static ImageType g(List<ImageHeaderParser> parsers, g_2 parser)
          throws IOException {
    // An empty list gives UNKNOWN. An exception from one parser propagates and skips the rest.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      final ImageType parsed = parser.a(imageHeaderParser);
      if (parsed != ImageType.UNKNOWN) {
        return parsed;
      }
    }

    return ImageType.UNKNOWN;
  }
  /**
   * Runs one parser against the source captured by the implementation; used by g.
   */
  public interface g_2 {
    ImageType a(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Orientation counterpart of g_2, used by c, where -1 means not found.
   */
  public interface f_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }
}
