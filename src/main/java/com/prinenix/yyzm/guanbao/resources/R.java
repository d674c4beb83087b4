package com.prinenix.yyzm.guanbao.resources;

public final class R {
    private R() {
    }
}
