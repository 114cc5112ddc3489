package com.amazon.device.iap.model;

/** Stand-in for com.amazon.device.iap.model.ProductType. */
public enum ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
