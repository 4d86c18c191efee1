package com.bravafen.engagement.module.mycircle;

// definition of an interface of types of ways to contact people
public interface ContactMethod {
}
