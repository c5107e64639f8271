package com.duowan.supersdk.entity;

/**
 * An order handed to pay. The channel this build carries takes no payment, so it holds nothing yet.
 */
public class SdkPayOrder {
}
