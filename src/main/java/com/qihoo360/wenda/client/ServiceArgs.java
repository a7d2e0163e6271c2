package com.qihoo360.wenda.client;

public final class ServiceArgs
{
}
