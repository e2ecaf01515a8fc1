package com.ks.hydpd;

public interface Converter<I, O> {
    O convert(I input);
}
