/*
 * Internal exception whose default message says the server could not decrypt a message.
 */
package com.fenvorio.fraudsdk.CustomException

internal class UnableToDecrypt(message: String ="Server unable to decrypt message"):Exception(message) {

}
