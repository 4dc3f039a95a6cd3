/*
 * Static helpers, the largest of which applies a binary patch: readPatchStream checks the stream
 * header, then reads opcodes and hands each one to copyRawBytes, which copies literal bytes from
 * the patch, or to copyFromSource, which copies a range of the old file. Both copy helpers share
 * one 16384-byte scratch buffer and are held to a budget of output bytes still allowed, which the
 * reader lowers after each opcode. The other methods are standalone: Kotlin range arithmetic,
 * socket and DNS wrappers, Android permission, component and instant-app checks, and small string
 * and comparison routines. The only shared mutable state is the instant-app cache in appContext
 * and instantAppCache, which isInstantApp reads and writes under the class lock.
 */
package app.support;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import cc.symero.symero.R;

import androidx.appcompat.widget.WithHint;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import app.oblanex.ConstantProvider;
import app.oblanex.PatchSink;
import app.oblanex.RandomAccessSource;

import gdiff.SourceSlice;

import com.google.android.play.core.tasks.Task;
import kotlin.jvm.internal.Intrinsics;

public class LazyFactory {
    /**
     * Application context whose instant-app result sits in instantAppCache; isInstantApp reuses
     * the cache only while this is the same object.
     */
    public static Context appContext;
    /**
     * Result cached by isInstantApp; null means not yet computed for the current appContext.
     */
    public static Boolean instantAppCache;
    /**
     * Attribute ids for the ripple view. If a TypedArray is read with this array, values are found
     * by position, so reordering entries shifts every index.
     */
    public static final int[] RIPPLE_VIEW = {R.attr.rv_alpha, R.attr.rv_centered, R.attr.rv_color, R.attr.rv_framerate,
            R.attr.rv_rippleDuration, R.attr.rv_ripplePadding, R.attr.rv_type, R.attr.rv_zoom, R.attr.rv_zoomDuration,
            R.attr.rv_zoomScale};
    /**
     * One of two independent instances, with instance2; the instance methods hold no state, so
     * either serves.
     */
    public static final LazyFactory INSTANCE = new LazyFactory();
    /**
     * Long property names, 15 entries; the short-name array below also has 15 entries.
     */
    public static final String[] USER_PROPERTY_NAMES = {"firebase_last_notification", "first_open_time", "first_visit_time",
            "last_deep_link_referrer", "user_id", "last_advertising_id_reset", "first_open_after_install",
            "lifetime_user_engagement", "session_user_engagement", "non_personalized_ads", "ga_session_number",
            "ga_session_id", "last_gclid", "session_number", "session_id"};
    /**
     * The last two short names repeat the 11th and 12th entries, so two long names each share a
     * short name.
     */
    public static final String[] USER_PROPERTY_SHORT_NAMES = {"_ln", "_fot", "_fvt", "_ldl", "_id", "_lair", "_fi", "_lte", "_se", "_npa",
            "_sno", "_sid", "_lgclid", "_sno", "_sid"};
    public static final ConstantProvider EMPTY_HOLDER = new ConstantProvider(null);
    /**
     * Three flags, all false at class load, writable by any caller with no locking.
     */
    public static boolean[] flagStates = new boolean[3];
    /**
     * Mixes framework attribute ids with library ones, so a positional read finds the framework
     * alpha at index 1 and the library alpha at index 2.
     */
    public static final int[] COLOR_STATE_LIST_ITEM = {android.R.attr.color, android.R.attr.alpha, com.appsflyer.R.attr.alpha};
    /**
     * Six library font-provider attributes followed by one application attribute, in positional
     * order.
     */
    public static final int[] FONT_FAMILY = {com.appsflyer.R.attr.fontProviderAuthority, com.appsflyer.R.attr.fontProviderCerts,
            com.appsflyer.R.attr.fontProviderFetchStrategy, com.appsflyer.R.attr.fontProviderFetchTimeout,
            com.appsflyer.R.attr.fontProviderPackage, com.appsflyer.R.attr.fontProviderQuery,
            R.attr.fontProviderSystemFontFamily};
    /**
     * Five framework font attributes followed by five library ones covering the same properties.
     */
    public static final int[] FONT_FAMILY_FONT = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, com.appsflyer.R.attr.font,
            com.appsflyer.R.attr.fontStyle, com.appsflyer.R.attr.fontVariationSettings, com.appsflyer.R.attr.fontWeight,
            com.appsflyer.R.attr.ttcIndex};
    /**
     * Framework gradient attributes; their position is their index in any TypedArray read with
     * this array.
     */
    public static final int[] GRADIENT_COLOR = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
            android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
            android.R.attr.endY};
    /**
     * Colour and offset, the two attributes of a single gradient stop.
     */
    public static final int[] GRADIENT_COLOR_ITEM = {android.R.attr.color, android.R.attr.offset};
    public static final LazyFactory instance2 = new LazyFactory();

    /**
     * Copies length bytes starting at offset in the old file into sink, in chunks no bigger than
     * 16384, so scratch must hold at least min(length, 16384) bytes. remainingLen is the output
     * budget left; a copy longer than it is rejected before any byte is written. Example: length
     * 40000 writes chunks of 16384, 16384 and 7232.
     */
    public static void copyFromSource(byte[] scratch, RandomAccessSource source, PatchSink sink, long offset, int length, long remainingLen) throws IOException {
        if (length < 0) {
            throw new IOException("copyLength negative");
        }
        if (offset < 0L) {
            throw new IOException("inputOffset negative");
        }
        // Widened to long so the comparison with the long budget cannot overflow.
        long longLength = length;
        if (longLength > remainingLen) {
            throw new IOException("Output length overrun");
        }
        try {
            // A view of just [offset, offset + length) of the source; the stream below is opened
            // from the slice's own start, hence position 0.
            SourceSlice sourceView = new SourceSlice(source, offset, longLength);
            InputStream refFile;
            synchronized (sourceView) {
                refFile = sourceView.openStream(0L, sourceView.end - sourceView.start);
            }
            while (length > 0) {
                try {
                    int maxBytes = Math.min(length, 16384);
                    int bytesRead;
                    // read may return fewer bytes than asked, so this loop keeps reading until the
                    // whole chunk is filled before it is written.
                    for (int offsetInChunk = 0; offsetInChunk < maxBytes; offsetInChunk += bytesRead) {
                        bytesRead = refFile.read(scratch, offsetInChunk, maxBytes - offsetInChunk);
                        // The slice ended before length bytes arrived, so the old file is shorter
                        // than the range the patch names.
                        if (bytesRead == -1) {
                            throw new IOException("truncated input stream");
                        }
                    }
                    sink.write(scratch, 0, maxBytes);
                    length -= maxBytes;
                } catch (Throwable th) {
                    try {
                        refFile.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            refFile.close();
        } catch (EOFException eofe) {
            throw new IOException("patch underrun", eofe);
        }
    }

    /**
     * Fetches the output stream only for the null check; the returned sink is built from the
     * socket itself.
     */
    public static final okio.Sink newSocketWriter(Socket socket) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream()");
        return okio.Okio.sink(socket);
    }

    /**
     * Same pattern as newSocketWriter: the input stream is only checked for null, and the source
     * wraps the socket.
     */
    public static final okio.Source newSocketReader(Socket socket) throws IOException {
        InputStream inputStream = socket.getInputStream();
        Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream()");
        return okio.Okio.source(socket);
    }

    /**
     * Gives range a new step size while keeping its direction: the step must be positive, and it
     * is negated when the range runs downward. Example: 1..10 with step 3 yields 1, 4, 7, 10.
     */
    public static final kotlin.ranges.IntProgression withStep(kotlin.ranges.IntRange range, int step) {
        Intrinsics.checkNotNullParameter(range, "<this>");
        boolean isPositive = step > 0;
        Integer boxedStep = step;
        Intrinsics.checkNotNullParameter(boxedStep, "step");
        if (!isPositive) {
            throw new IllegalArgumentException("Step must be positive, was: " + boxedStep + '.');
        }
        int first = range.getFirst();
        int last = range.getLast();
        if (range.getStep() <= 0) {
            step = -step;
        }
        // fromClosedRange trims the last element to the final value the step actually reaches.
        return kotlin.ranges.IntProgression.Companion.fromClosedRange(first, last, step);
    }

    /**
     * Half-open range [start, endExclusive) as a closed IntRange; untilRange(0, 5) is 0..4.
     */
    public static final kotlin.ranges.IntRange untilRange(int start, int endExclusive) {
        // endExclusive - 1 would wrap around at Integer.MIN_VALUE, and nothing lies below it
        // anyway, so the empty range is returned instead.
        if (endExclusive <= Integer.MIN_VALUE) {
            return kotlin.ranges.IntRange.Companion.getEMPTY();
        }
        return new kotlin.ranges.IntRange(start, endExclusive - 1);
    }

    /**
     * Blocks the calling thread until task finishes, then returns its result or throws
     * ExecutionException wrapping its failure. A task that is already complete is answered at once
     * without a latch.
     */
    public static Object awaitTask(Task task) throws InterruptedException, ExecutionException {
        if (task == null) {
            throw new NullPointerException("Task must not be null");
        }
        boolean complete;
        complete = task.isComplete();
        if (complete) {
            if (task.isSuccessful()) {
                return task.getResult();
            }
            Exception failure;
            failure = task.getException();
            throw new ExecutionException(failure);
        }
        CountDownLatch latch = new CountDownLatch(1);
        // Runs listeners directly on whichever thread completes the task, so counting down needs
        // no extra thread.
        java.util.concurrent.Executor executor = Runnable::run;
        // Success and failure listeners each release the latch; once it opens, the outcome is read
        // back from the task itself.
        task.addOnSuccessListener(executor, result -> latch.countDown());
        task.addOnFailureListener(executor, failed -> latch.countDown());
        latch.await();
        if (task.isSuccessful()) {
            return task.getResult();
        }
        Exception failure;
        failure = task.getException();
        throw new ExecutionException(failure);
    }

    /**
     * Accepts radix 2 to 36 inclusive, the span of Character.MIN_RADIX and MAX_RADIX.
     */
    public static final void checkRadix(int radix) {
        kotlin.ranges.IntRange validRange = new kotlin.ranges.IntRange(2, 36);
        if (!(2 <= radix && radix <= validRange.getLast())) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new kotlin.ranges.IntRange(2, 36));
        }
    }

    /**
     * Returns 0 when the process holds permission and any app op tied to it is allowed, -1 when
     * the permission itself is denied or no package name can be found, and -2 when the permission
     * is granted but the app op is not allowed.
     */
    public static int checkAppOpPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, pid, uid);
        if (checkPermission == -1) {
            return -1;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 23 no app op is looked up, so a granted permission returns 0 at once.
        String op = sdkInt >= 23 ? AppOpsManager.permissionToOp(permission) : null;
        if (op == null) {
            return 0;
        }
        // When the context gives no package name, the first package sharing this uid is used for
        // the app-op check.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        // noteProxyOpNoThrow returns the op mode, where 0 means allowed, so any other mode maps to
        // -2.
        return (sdkInt >= 23 ? context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName) : 1) != 0 ? -2 : 0;
    }

    // Last element of the progression from start towards end with the given step.
    public static final int adjustToStep(int start, int end, int step) {
        // Positive step: moves end down to the nearest value that has the same remainder as start.
        // Example: start 0, end 10, step 3 gives remainders 0 and 1, so end becomes 9.
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                // Java's % keeps the sign of the dividend, so negative remainders are shifted into
                // [0, step) before they are compared.
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int difference = (endMod - startMod) % step;
                end -= difference < 0 ? difference + step : difference;
            }
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else if (start > end) {
            int positiveStep = -step;
            int startMod = start % positiveStep;
            if (startMod < 0) {
                startMod += positiveStep;
            }
            int endMod = end % positiveStep;
            if (endMod < 0) {
                endMod += positiveStep;
            }
            int difference = (startMod - endMod) % positiveStep;
            end += difference < 0 ? difference + positiveStep : difference;
        }
        return end;
    }

    /**
     * Resolves hostname to all its addresses, returning a shared empty list, a single-element list
     * or a copy of the array depending on how many there are.
     */
    public List lookup(String hostname) {
        try {
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(hostname);
                Intrinsics.checkNotNullExpressionValue(allByName, "getAllByName(hostname)");
                int length = allByName.length;
                if (length == 0) {
                    return kotlin.collections.CollectionsKt.emptyList();
                }
                if (length == 1) {
                    return kotlin.collections.CollectionsKt.listOf(allByName[0]);
                }
                return new ArrayList<>(java.util.Arrays.asList(allByName));
            } catch (NullPointerException e) {
                Throwable unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable undeclared) {
            // Rethrows the checked UnknownHostException without declaring it in the signature.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Wraps initializer in a Kotlin Lazy using its default synchronized mode, so the initializer
     * runs once even when threads race.
     */
    public static final kotlin.Lazy lazyOf(kotlin.jvm.functions.Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return kotlin.LazyKt.lazy(initializer);
    }

    /**
     * Capacity that lets paramInt entries fit under a 0.75 load factor. Example: 12 gives 12 /
     * 0.75 + 1 = 17; 2 gives 3; negatives pass through unchanged for the caller to reject.
     */
    public static final int newHashCapacity(int paramInt) {
        if (paramInt < 0) {
            return paramInt;
        }
        if (paramInt < 3) {
            return paramInt + 1;
        }
        // Larger inputs would overflow the float-to-int result, so they are capped at
        // Integer.MAX_VALUE.
        if (paramInt < 1073741824) {
            return (int) ((paramInt / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Alternates characters, taking one from supply and then one from insert. supply must be the
     * same length as insert or one character longer. Example: "ace" and "bd" give "abcde".
     */
    public static String interleave(String supply, String insert) {
        if (!(supply.length() - insert.length() < 0 || supply.length() - insert.length() > 1)) {
            StringBuilder builder = new StringBuilder(insert.length() + supply.length());
            int index = 0;
            while (index < supply.length()) {
                builder.append(supply.charAt(index));
                if (insert.length() > index) {
                    builder.append(insert.charAt(index));
                }
                index++;
            }
            return builder.toString();
        }
        throw new IllegalArgumentException("Invalid input received");
    }

    /**
     * Only fills a hint the editor has not set, and only when there is a connection. It uses the
     * first WithHint ancestor and stops at the first parent that is not a View.
     */
    public static void setHintFromParent(InputConnection inputConnection, EditorInfo outAttrs, View parentView) {
        if (inputConnection != null && outAttrs.hintText == null) {
            for (ViewParent parent = parentView.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    outAttrs.hintText = ((WithHint) parent).getHint();
                    return;
                }
            }
        }
    }

    /**
     * Copies length bytes straight from the patch stream to sink in chunks of at most 16384, after
     * the same negative-length and budget checks as copyFromSource.
     */
    public static void copyRawBytes(byte[] scratch, DataInputStream patch, PatchSink sink, int length, long remainingLen) throws IOException {
        if (length >= 0) {
            if (length <= remainingLen) {
                int remaining = length;
                while (remaining > 0) {
                    try {
                        int maxBytes = Math.min(remaining, 16384);
                        // readFully either fills the whole chunk or throws EOFException, so no
                        // short-read loop is needed here.
                        patch.readFully(scratch, 0, maxBytes);
                        sink.write(scratch, 0, maxBytes);
                        remaining -= maxBytes;
                    } catch (EOFException e) {
                        throw new IOException("patch underrun");
                    }
                }
                return;
            }
            throw new IOException("Output length overrun");
        }
        throw new IOException("copyLength negative");
    }

    /**
     * True for every method except exactly "GET" and "HEAD"; the comparison is case-sensitive, so
     * "get" counts as needing a body.
     */
    public static final boolean requiresBody(String method) {
        Intrinsics.checkNotNullParameter(method, "method");
        return (Intrinsics.areEqual(method, "GET") || Intrinsics.areEqual(method, "HEAD")) ? false : true;
    }

    /**
     * Returns a memoizing wrapper: the delegate's get runs only on the first call, and every later
     * call returns that same value.
     */
    public static com.google.common.base.Supplier ensureSerializable(com.google.common.base.Supplier supplier) {
        return com.google.common.base.Suppliers.memoize(supplier);
    }

    /**
     * Renders bytes as a quoted-literal body: named escapes for the usual control characters and
     * quote marks, octal for other non-printable bytes, and printable ASCII as is.
     */
    public static String escapeBytes(okio.ByteString input) {
        StringBuilder builder = new StringBuilder(input.size());
        for (int index = 0; index < input.size(); index++) {
            // getByte is signed, so bytes 0x80 to 0xFF arrive negative and fall below 32, taking
            // the octal path.
            int currentByte = input.getByte(index);
            switch (currentByte) {
                case 7:
                    builder.append("\\a");
                    continue;
                case 8:
                    builder.append("\\b");
                    continue;
                case 9:
                    builder.append("\\t");
                    continue;
                case 10:
                    builder.append("\\n");
                    continue;
                case 11:
                    builder.append("\\v");
                    continue;
                case 12:
                    builder.append("\\f");
                    continue;
                case 13:
                    builder.append("\\r");
                    continue;
                case 34:
                    builder.append("\\\"");
                    continue;
                case 39:
                    builder.append("\\'");
                    continue;
                case 92:
                    builder.append("\\\\");
                    continue;
                default:
                    // Non-printable bytes are written as three-digit octal escapes
                    if (currentByte < 32 || currentByte > 126) {
                        builder.append('\\');
                        // Takes three-bit groups from the low eight bits; the & 3 masks out
                        // sign-extension bits. Example: byte 0xFF (-1) gives digits 3, 7, 7,
                        // written as \377.
                        builder.append((char) (((currentByte >>> 6) & 3) + 48));
                        builder.append((char) (((currentByte >>> 3) & 7) + 48));
                        currentByte = (currentByte & 7) + 48;
                    }
                    builder.append((char) currentByte);
                    continue;
            }
        }
        return builder.toString();
    }

    /**
     * Skips the case where exception is main itself, since Throwable.addSuppressed throws
     * IllegalArgumentException on self-suppression.
     */
    public static final void addSuppressedException(Throwable main, Throwable exception) {
        Intrinsics.checkNotNullParameter(main, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (main != exception) {
            main.addSuppressed(exception);
        }
    }

    /**
     * With a callback, the transformed value must be a CharSequence or the cast fails. Without
     * one, a CharSequence or null is appended as is (null appends "null"), a Character is appended
     * as a char, and anything else goes through String.valueOf.
     */
    public static final void appendWithTransform(StringBuilder builder, Object input, kotlin.jvm.functions.Function1 callback) throws IOException {
        CharSequence charSequence;
        if (callback != null) {
            input = callback.invoke(input);
            charSequence = (CharSequence) input;
        } else if (input == null ? true : input instanceof CharSequence) {
            charSequence = (CharSequence) input;
        } else if (input instanceof Character) {
            ((Appendable) builder).append(((Character) input).charValue());
            return;
        } else {
            charSequence = String.valueOf(input);
        }
        ((Appendable) builder).append(charSequence);
    }

    public static void require(boolean booleanValue) {
        if (!booleanValue) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Nulls sort before any non-null value, and two identical references, including two nulls,
     * compare equal without calling compareTo.
     */
    public static final int compareNullable(Comparable comparable0, Comparable comparable1) {
        if (comparable0 == comparable1) {
            return 0;
        }
        if (comparable0 == null) {
            return -1;
        }
        if (comparable1 == null) {
            return 1;
        }
        return comparable0.compareTo(comparable1);
    }

    /**
     * Joins two strings with a colon, "a" and "b" giving "a:b". first must be non-null; a null
     * second is sized and appended as "null".
     */
    public static String joinWithColon(String first, String second) {
        int size = first.length();
        int secondSize = String.valueOf(second).length();
        StringBuilder builder = new StringBuilder(size + 1 + secondSize);
        builder.append(first);
        builder.append(":");
        builder.append(second);
        return builder.toString();
    }

    /**
     * True only when every bit of mask is set in flags, so a mask of 0 always passes. Example:
     * flags 0b0110 with mask 0b0010 is true.
     */
    public static final boolean hasFlags(int flags, int mask) {
        return (flags & mask) == mask;
    }

    public static final boolean equalsIgnoreCaseChar(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Compares uppercase forms first, then the lowercase of those forms, which catches pairs
        // whose uppercase mappings differ but share a lowercase form.
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }

    public static String joinWithColons(String first, String second, String third) {
        int size = first.length();
        int secondSize = String.valueOf(second).length();
        int thirdSize = String.valueOf(third).length();
        StringBuilder builder = new StringBuilder(size + 2 + secondSize + thirdSize);
        builder.append(first);
        builder.append(":");
        builder.append(second);
        builder.append(":");
        builder.append(third);
        return builder.toString();
    }

    /**
     * Maps a biometric error code to a localized message; codes not listed get the default
     * message, and a null context gives "".
     */
    public static String getBiometricErrorString(Context context, int errorCode) {
        if (context == null) {
            return "";
        }
        int stringResId = R.string.default_error_msg;
        switch (errorCode) {
            case 1:
                stringResId = R.string.fingerprint_error_hw_not_available;
                break;
            // Codes 7 and 9 both map to the lockout message.
            case 7:
                stringResId = R.string.fingerprint_error_lockout;
                break;
            case 9:
                stringResId = R.string.fingerprint_error_lockout;
                break;
            case 10:
                stringResId = R.string.fingerprint_error_user_canceled;
                break;
            case 11:
                stringResId = R.string.fingerprint_error_no_fingerprints;
                break;
            case 12:
                stringResId = R.string.fingerprint_error_hw_not_present;
                break;
        }
        return context.getString(stringResId);
    }

    // Maps a primitive class to its boxed counterpart
    public static final Class toJavaClass(kotlin.reflect.KClass kClass) {
        // Primitive classes are matched by name through a switch on the name's hash code, each
        // case confirmed with equals; non-primitive classes are returned as is.
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class jClass = kotlin.jvm.JvmClassMappingKt.getJavaClass(kClass);
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        String primitiveName = jClass.getName();
        switch (primitiveName.hashCode()) {
            case -1325958191:
                if (primitiveName.equals("double")) {
                    return Double.class;
                }
                break;
            case 104431:
                if (primitiveName.equals("int")) {
                    return Integer.class;
                }
                break;
            case 3039496:
                if (primitiveName.equals("byte")) {
                    return Byte.class;
                }
                break;
            case 3052374:
                if (primitiveName.equals("char")) {
                    return Character.class;
                }
                break;
            case 3327612:
                if (primitiveName.equals("long")) {
                    return Long.class;
                }
                break;
            case 3625364:
                if (primitiveName.equals("void")) {
                    return Void.class;
                }
                break;
            case 64711720:
                if (primitiveName.equals("boolean")) {
                    return Boolean.class;
                }
                break;
            case 97526364:
                if (primitiveName.equals("float")) {
                    return Float.class;
                }
                break;
            case 109413500:
                if (primitiveName.equals("short")) {
                    return Short.class;
                }
                break;
        }
        return jClass;
    }

    /**
     * Marks componentName enabled unless it already is, either explicitly or by default in the
     * manifest. An explicitly disabled component (state 2) skips the manifest lookup and is
     * enabled directly.
     */
    public static void enableComponentIfNeeded(PackageManager pm, ComponentName componentName, int flags) {
        int enabledSetting = pm.getComponentEnabledSetting(componentName);
        if (enabledSetting == 1) {
            return;
        }
        if (enabledSetting != 2) {
            String packageName = componentName.getPackageName();
            String targetClassName = componentName.getClassName();
            try {
                // The extra 0x200 flag is the platform flag for including disabled components, so
                // a component turned off in the manifest is still found in the lists.
                PackageInfo packageInfo = pm.getPackageInfo(packageName, flags | 0x200);
                ComponentInfo[][] components = {packageInfo.activities, packageInfo.services, packageInfo.providers};
                ComponentInfo componentInfo = null;
                search:
                for (ComponentInfo[] results : components) {
                    if (results != null) {
                        for (ComponentInfo candidate : results) {
                            if (candidate.name.equals(targetClassName)) {
                                componentInfo = candidate;
                                break search;
                            }
                        }
                    }
                }
                // Enabled by default in the manifest: nothing to change
                if (componentInfo != null && componentInfo.isEnabled()) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Sets the enabled state with the flag that keeps the app's process running.
        pm.setComponentEnabledSetting(componentName, 1, 1);
    }

    /**
     * True only when the error has a cause and its message contains "getsockname failed", matched
     * case-sensitively.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError error) {
        Throwable cause = error.getCause();
        boolean result = false;
        if (cause != null) {
            String message = error.getMessage();
            if (message == null ? false : kotlin.text.StringsKt.contains(message, "getsockname failed", false)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Answers from the cache when the same application context asks again; a different context
     * clears the cache and recomputes it. From API 26 the platform call decides; before that, the
     * answer depends on whether the runtime class can be loaded.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        Context cachedContext = appContext;
        if (cachedContext != null) {
            Boolean cachedResult = instantAppCache;
            if (cachedResult != null && cachedContext == applicationContext) {
                return cachedResult;
            }
        }
        instantAppCache = null;
        if (Build.VERSION.SDK_INT >= 26) {
            instantAppCache = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppCache = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                instantAppCache = Boolean.FALSE;
            }
        }
        appContext = applicationContext;
        return instantAppCache;
    }

    /**
     * Requires the exact scheme "content" and authority "media"; a null uri gives false.
     */
    public static boolean isMediaContentUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    /**
     * isSpaceChar adds Unicode space separators such as the no-break space, which isWhitespace
     * excludes.
     */
    public static final boolean isWhitespaceOrSpace(char character) {
        return Character.isWhitespace(character) || Character.isSpaceChar(character);
    }

    public static void checkNotNullReturn(Object value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    // Opcode 0 ends the patch; 247, 248 and other values copy literal bytes from the patch;
    // 249-255 copy a range of the old file.
    public static void readPatchStream(RandomAccessSource oldFile, InputStream patchStream, PatchSink target, long remainingLen) {
        // The finally block flushes target even when an opcode fails, so bytes already written
        // reach the sink before the error propagates.
        try {
            byte[] buffer = new byte[16384];
            DataInputStream patch = new DataInputStream(new BufferedInputStream(patchStream, 4096));
            // The stream must open with this fixed magic value and then version byte 4; anything
            // else is a PatchFormatException.
            int magic = patch.readInt();
            if (magic == -771763713) {
                int version = patch.read();
                if (version == 4) {
                    long patchOffset = 0;
                    try {
                        long haveLen = patchOffset;
                        while (true) {
                            // Output budget still left; every copy is checked against it, so the
                            // patch can never write more than remainingLen bytes in total.
                            long remainingLen2 = remainingLen - haveLen;
                            int opcode = patch.read();
                            // Running out of input before the 0 end opcode means the patch is cut
                            // short.
                            if (opcode != -1) {
                                if (opcode == 0) {
                                    return;
                                }
                                switch (opcode) {
                                    case 247:
                                        opcode = patch.readUnsignedShort();
                                        copyRawBytes(buffer, patch, target, opcode, remainingLen2);
                                        break;
                                    case 248:
                                        // readInt can yield a negative length, which copyRawBytes
                                        // rejects as a negative copy length.
                                        opcode = patch.readInt();
                                        copyRawBytes(buffer, patch, target, opcode, remainingLen2);
                                        break;
                                    case 249:
                                        long oldOffset = patch.readUnsignedShort();
                                        opcode = patch.read();
                                        // read returns -1 at end of stream instead of throwing,
                                        // unlike readUnsignedShort and readInt, so the one-byte
                                        // length forms check it explicitly.
                                        if (opcode == -1) {
                                            throw new IOException("Unexpected end of patch");
                                        } else {
                                            copyFromSource(buffer, oldFile, target, oldOffset, opcode, remainingLen2);
                                            break;
                                        }
                                    case 250:
                                        long oldOffset2 = patch.readUnsignedShort();
                                        opcode = patch.readUnsignedShort();
                                        copyFromSource(buffer, oldFile, target, oldOffset2, opcode, remainingLen2);
                                        break;
                                    case 251:
                                        long oldOffset3 = patch.readUnsignedShort();
                                        opcode = patch.readInt();
                                        copyFromSource(buffer, oldFile, target, oldOffset3, opcode, remainingLen2);
                                        break;
                                    case 252:
                                        long oldOffset4 = patch.readInt();
                                        opcode = patch.read();
                                        if (opcode == -1) {
                                            throw new IOException("Unexpected end of patch");
                                        } else {
                                            copyFromSource(buffer, oldFile, target, oldOffset4, opcode, remainingLen2);
                                            break;
                                        }
                                    case 253:
                                        long oldOffset5 = patch.readInt();
                                        opcode = patch.readUnsignedShort();
                                        copyFromSource(buffer, oldFile, target, oldOffset5, opcode, remainingLen2);
                                        break;
                                    case 254:
                                        long oldOffset6 = patch.readInt();
                                        opcode = patch.readInt();
                                        copyFromSource(buffer, oldFile, target, oldOffset6, opcode, remainingLen2);
                                        break;
                                    case 255:
                                        long oldOffset7 = patch.readLong();
                                        opcode = patch.readInt();
                                        copyFromSource(buffer, oldFile, target, oldOffset7, opcode, remainingLen2);
                                        break;
                                    default:
                                        // Opcodes 1 to 246 are themselves the count of literal
                                        // bytes that follow; opcode 5, for example, copies the
                                        // next 5 patch bytes.
                                        copyRawBytes(buffer, patch, target, opcode, remainingLen2);
                                        break;
                                }
                                // opcode now holds the length just copied, because each case
                                // overwrote it, so haveLen advances by the bytes written.
                                haveLen += opcode;
                            } else {
                                throw new IOException("Patch file overrun");
                            }
                        }
                    } finally {
                        target.flush();
                    }
                } else {
                    throw new gdiff.PatchFormatException(("Unexpected version=" + version));
                }
            } else {
                // Shows the wrong magic value in hexadecimal in the error message.
                String valueOf = String.valueOf(String.format("%x", new Object[]{Integer.valueOf(magic)}));
                throw new gdiff.PatchFormatException(valueOf.length() != 0 ? "Unexpected magic=".concat(valueOf) : new String("Unexpected magic="));
            }
        } catch (Throwable undeclared) {
            // Rethrows checked IOExceptions and format errors without declaring them.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns a new, empty map on each call.
     */
    public Object newConcurrentMap() {
        return new ConcurrentHashMap<>();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat any Throwable as the unchecked T, so callers
        // can write throw sneakyThrow(e) even though this method always throws.
        throw (T) thrown;
    }
}
