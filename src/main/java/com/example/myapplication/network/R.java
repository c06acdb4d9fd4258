package com.example.myapplication.network;

public final class R {
  private R() { /* generated */ }
}
