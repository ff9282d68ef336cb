package com.gartevik.demolisher.util.bignumber;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.MathHelper;

import java.math.BigInteger;
import java.util.EmptyStackException;

/**
 * Represents very large numbers as a mantissa and a suffix exponent
 */
public class BigNumber implements Pool.Poolable, Json.Serializable {

    /**
     * Locked at construction, so any mutating call on this shared constant throws.
     */
    public final static BigNumber ZERO = new BigNumber(true);

    // scaling step, 1K is equal to 1000
    private final static int ORDER_STEP = (int) Math.pow(10, 3);

    // suffix names mapped directly to exponent
    private final static String[] SUFFIXES = {"", "K", "M", "B", "T", "q", "Q", "s", "S", "O", "N", "d", "U", "D"};

    // actual value is defined by mantissa*order^exponent, where order is the step we use
    private float mantissa;

    // order index
    private int exponent;

    // true while the number is held by the pool
    public boolean pooled;

    // modifying methods throw while this flag is set
    private boolean locked;


    // caching string representation
    private String cachedString;
    /**
     * Truncated mantissa and exponent that cachedString was built from; toString rebuilds when
     * either differs.
     */
    private int cachedMantissa;
    private int cachedExponent;

    /**
     * Default constructor, mantissa is set to zero
     */
    public BigNumber() {
        mantissa = 0.0f;
        exponent = 0;
        pooled = false;
        locked = false;

        cachedMantissa = 0;
        cachedExponent = 0;
    }

    /**
     * Constructor creates number and copies values from other object
     *
     * @param other another number object to copy values from
     */
    public BigNumber(BigNumber other) {
        this();
        copyFrom(other);
    }

    /**
     * Creates value parsing up traditional string
     *
     * @param value string representation of bignumber
     */
    public BigNumber(String value) {
        this();
        setFromString(value);
    }

    /**
     * Sets value from BigInteger
     */
    public BigNumber(BigInteger value) {
        this();
        setFromBigInteger(value);
    }

    /**
     * With this constructor you can set if you want it to be locked or not
     *
     * @param lock whether to lock object or not
     */
    public BigNumber(boolean lock) {
        this();
        if (lock) lock();
    }

    /**
     * Normalizes value
     */
    private void normalize() {
        // Zero has no logarithm, so it is placed at exponent 0 directly.
        if (mantissa == 0) {
            exponent = 0;
            return;
        }
        float absMantissa = Math.abs(mantissa);
        int order = 0;
        if (absMantissa >= 1) {
            order = (int) Math.floor(Math.log10(absMantissa)) + 1;
        } else if (absMantissa < 1) {
            order = (int) Math.floor(Math.log10(absMantissa));
        }

        // shift that is used to normalize mantissa
        int shift = 0;

        // Keeps the integer part at 2 to 4 digits: 12345 at exponent 0 becomes 12.345 at exponent
        // 1, and 5 at exponent 1 becomes 5000 at exponent 0. Values below 10 at exponent 0 stay
        // unchanged.
        if (order < 2) {
            shift = (int) Math.floor((order - 2) / 3f);
        }
        if (order > 4) {
            shift = (int) Math.ceil((order - 4) / 3f);
        }
        // The last suffix ("D") is the highest exponent; beyond it the mantissa grows instead.
        shift = Math.min(shift, SUFFIXES.length - 1 - exponent);

        shiftExponent(shift);
    }


    /**
     * Checks if object is locked
     */
    private void checkUnlocked() {
        // Throws EmptyStackException after logging, so a locked number is never changed silently.
        if (locked) {
            Log2.log("trying to modify locked object");
            throw new EmptyStackException();
        }
    }

    /**
     * Sets value at the default exponent and normalizes it
     *
     * @param value value to be set
     */
    public void setValue(float value) {
        checkUnlocked();
        // setting value means we are also setting default scale
        exponent = 0;
        mantissa = value;
        normalize();
    }

    /**
     * Copy values from another big number
     *
     * @param other copy from this one
     * @return itself
     */
    public BigNumber copyFrom(BigNumber other) {
        checkUnlocked();
        mantissa = other.mantissa;
        exponent = other.exponent;
        // Normalizing also brings an unnormalized source, such as one set by read, into range.
        normalize();
        return this;
    }

    /**
     * Sets value of the big number from BigInteger
     *
     * @return itself
     */
    public BigNumber setFromBigInteger(BigInteger bigInteger) {
        checkUnlocked();
        // computation is done on the decimal string
        String s = bigInteger.toString();
        int length = s.length();
        if (length <= 4) {
            setFromString(s);
        } else {
            int numMantissaDigits = 4;
            int numExponentDigits = length - numMantissaDigits;

            int exponent1 = 0;
            if (numExponentDigits > 0) {
                // Whole groups of three digits are dropped until at most four remain: 1234567
                // keeps "1234" at exponent 1, 12345 keeps "12". Low digits are cut, not rounded.
                exponent1 = (int) Math.ceil(numExponentDigits / 3f);
            }
            float mantissa1 = Float.parseFloat(s.substring(0, s.length() - exponent1 * 3));


            mantissa = mantissa1;
            exponent = exponent1;
            normalize();
        }


        return this;
    }

    /**
     * Parses value from string
     *
     * @return itself
     */
    public BigNumber setFromString(String value) {
        checkUnlocked();
        // Expected form is "12 K"; a non-numeric first part makes Float.parseFloat throw
        // NumberFormatException.
        String[] split = value.split(" ");
        // first part is the mantissa
        mantissa = Float.parseFloat(split[0]);
        if (split.length > 1) {
            // suffix is present
            String mant = split[1];
            // resetting exponent
            exponent = 0;
            // Matching is case-sensitive ("q" and "Q" differ); an unknown suffix leaves exponent
            // 0, so "12 X" parses as 12.
            for (int i = 0; i < SUFFIXES.length; i++) {
                if (SUFFIXES[i].equals(mant)) {
                    exponent = i;
                    break;
                }
            }
        } else {
            exponent = 0;
        }
        normalize();
        return this;
    }

    /**
     * Shorter syntax to obtain number as it comes from pool
     *
     * @return pooled number
     */
    public BigNumber obtain() {
        // Returns a pooled copy that the caller must free exactly once.
        return BigNumberPool.acquire().copyFrom(this);
    }

    /**
     * Shorter syntax to free number
     */
    public void free() {
        BigNumberPool.release(this);
    }

    /**
     * Subtract number (mutable operation)
     *
     * @return itself
     */
    public BigNumber subtract(BigNumber other) {
        checkUnlocked();
        // A pooled copy is aligned, so the caller's argument is never modified.
        other = other.obtain();
        // Aligns to the larger exponent, so the smaller operand loses precision: 12 K minus 500
        // aligns 500 to 0.5 K and gives 11.5 K.
        if (exponent > other.exponent) {
            other.withExponent(exponent);
        } else if (exponent < other.exponent) {
            withExponent(other.exponent);
        }

        mantissa -= other.mantissa;
        other.free();
        normalize();
        return this;
    }

    /**
     * Add number (mutable)
     *
     * @return itself
     */
    public BigNumber add(BigNumber other) {
        checkUnlocked();
        // Same copy and alignment as subtract: 12 K plus 500 gives 12.5 K.
        other = other.obtain();
        if (exponent > other.exponent) {
            other.withExponent(exponent);
        } else if (exponent < other.exponent) {
            withExponent(other.exponent);
        }
        mantissa += other.mantissa;
        other.free();
        normalize();
        return this;
    }


    /**
     * Multiplies big number by scalar, mutable operation
     *
     * @param scalar number to multiply this BigNumber to
     * @return itself
     */
    public BigNumber multiplyScalar(float scalar) {
        checkUnlocked();
        mantissa *= scalar;
        normalize();
        return this;
    }

    /**
     * Divide big number by scalar value
     *
     * @param scalar scalar value
     * @return itself
     */
    public BigNumber divideScalar(float scalar) {
        checkUnlocked();
        // Float division by zero does not throw; it leaves an infinite or NaN mantissa.
        mantissa /= scalar;
        normalize();
        return this;
    }


    /**
     * Divide operation, mutable
     *
     * @param other other number
     * @return itself
     */
    public BigNumber divide(BigNumber other) {
        checkUnlocked();
        other = other.obtain();

        if (exponent != other.exponent) {
            // After alignment both share one exponent, so the result is a ratio at exponent 0: 12
            // M divided by 3 K aligns 3 K to 0.003 M and gives 4000.
            other.withExponent(exponent);
        }

        mantissa /= other.mantissa;
        exponent -= other.exponent;

        // negative exponent can't be stored, so it is folded into the mantissa
        if (exponent < 0) {
            mantissa *= Math.pow(10, exponent);
            exponent = 0;
        }
        other.free();
        normalize();

        return this;
    }


    /**
     * Shift current exponent by given amount, scaling mantissa by ORDER_STEP per step
     *
     * @param shift number of exponent shifts to be done
     */
    public void shiftExponent(int shift) {
        // Stepping down is only possible above exponent 0; any remaining negative shift is
        // dropped, so exponent never goes negative.
        if (shift < 0) {
            if (exponent > 0) {
                mantissa *= ORDER_STEP;
                exponent--;
                shift++;
            } else {
                shift = 0;
            }
        }
        if (shift > 0) {
            mantissa /= ORDER_STEP;
            exponent++;
            shift--;
        }
        // One step of 1000 per call, so recursion depth equals the size of the shift.
        if (shift != 0) {
            shiftExponent(shift);
        }
    }

    /**
     * Set at what exponent mantissa should be placed
     *
     * @param other target exponent, negative values are treated as zero
     * @return itself
     */
    public BigNumber withExponent(int other) {
        if (other < 0) other = 0;
        int deltaChange = other - exponent;
        shiftExponent(deltaChange);
        return this;
    }


    @Override
    public String toString() {
        // Keyed on the truncated mantissa, so 12.3 K and 12.9 K share the string "12 K".
        if (cachedString == null || cachedMantissa != (int) mantissa || cachedExponent != exponent) {
            // if number changed, we regenerate string
            cachedString = ((int) mantissa) + " " + SUFFIXES[exponent];
            cachedMantissa = (int) mantissa;
            cachedExponent = exponent;
        }
        return cachedString;
    }


    public float getMantissa() {
        return mantissa;
    }

    public int getExponent() {
        return exponent;
    }


    @Override
    public void reset() {
        // Called by the pool on free; locked and the string cache keep their values.
        mantissa = 0f;
        exponent = 0;
    }


    /**
     * Computes progress of number given two other numbers
     *
     * @param start boundary number1
     * @param end   boundary number2
     * @return 0 below start's exponent, 1 above end's exponent, interpolated mantissa position otherwise
     */
    public float progress(BigNumber start, BigNumber end) {
        // Outside the range only exponents decide; inside it, mantissas are compared at this
        // number's exponent.
        if (exponent < start.exponent) return 0f;
        if (exponent > end.exponent) return 1f;

        BigNumber startCopy = start.obtain().withExponent(exponent);
        BigNumber endCopy = end.obtain().withExponent(exponent);

        float normalized = MathHelper.inverseLerp(mantissa, startCopy.getMantissa(), endCopy.getMantissa());
        startCopy.free();
        endCopy.free();
        return normalized;
    }

    /**
     * Compares value to float
     *
     * @param value float value to compare to
     * @return 1 if this value is greater, -1 if value is smaller, 0 otherwise
     */
    public int compareToFloat(float value) {
        // Any number above exponent 0 counts as greater than every float.
        if (exponent > 0) return 1;
        if (mantissa > value) return 1;
        if (mantissa < value) return -1;
        return 0;
    }


    /**
     * Compares value to other big number
     *
     * @param other other big number to compare to
     * @return 0 if equals, 1 if value is greater than other, -1 otherwise
     */
    public int compareValue(BigNumber other) {
        // Exponent decides first, so a higher exponent ranks higher even with a smaller or
        // negative mantissa.
        if (exponent < other.exponent) {
            return -1;
        }
        if (exponent > other.exponent) {
            return 1;
        }

        if (mantissa > other.mantissa) {
            return 1;
        }

        if (mantissa < other.mantissa) {
            return -1;
        }

        return 0;
    }


    /**
     * True if numbers are identical
     */
    public boolean isEqualTo(BigNumber other) {
        return compareValue(other) == 0;
    }

    /**
     * Divides a copy of this value by given big number and returns the result as a plain float at exponent 0
     *
     * @param other big number to divide by
     * @return quotient mantissa at exponent 0
     */
    public float remainder(BigNumber other) {
        // Works on a copy, so this number stays unchanged and may be locked.
        BigNumber copy = obtain();
        copy.divide(other);
        copy.withExponent(0);
        float mantissa = copy.getMantissa();
        copy.free();
        return mantissa;
    }

    @Override
    public void write(Json json) {
        // Keys "value" and "space" form the stored format; read uses the same names.
        json.writeValue("value", mantissa);
        json.writeValue("space", exponent);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Fields are set directly, with no lock check and no normalize.
        mantissa = jsonData.getFloat("value");
        exponent = jsonData.getInt("space");
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }
}
