package com.dorvavo.bakingheaven

import org.junit.Assert.assertTrue
import org.junit.Test

class StoreTest : AppTest() {

    @Test
    fun homePageShowsTheStoreCategoriesFromTheServer() {
        val texts = texts(launchHome())
        assertTrue(texts.toString(), texts.containsAll(listOf("Food & Drink", "Hobbies", "Lifestyle")))
    }
}
