// Stand-in for Google Play billing (not rebuilt): the parameter builders that pay.google.GooglePay uses.
package com.android.billingclient.api

class QueryPurchasesParams(val productType: String) {
    companion object {
        fun newBuilder() = Builder()
    }

    class Builder {
        private var productType = ""
        fun setProductType(productType: String): Builder {
            this.productType = productType
            return this
        }
        /**
         * The library's builder throws when no product type is set. This one builds with an empty
         * type.
         */
        fun build() = QueryPurchasesParams(productType)
    }
}

class SkuDetailsParams(val skus: List<String>, val type: String) {
    companion object {
        fun newBuilder() = Builder()
    }

    class Builder {
        private var skus: List<String> = emptyList()
        private var type = ""
        fun setSkusList(skus: List<String>): Builder {
            this.skus = skus
            return this
        }
        fun setType(type: String): Builder {
            this.type = type
            return this
        }
        /**
         * In the library, building without a SKU type throws. Here the type simply stays empty.
         */
        fun build() = SkuDetailsParams(skus, type)
    }
}

class QueryProductDetailsParams(val products: List<Product>) {
    companion object {
        fun newBuilder() = Builder()
    }

    class Builder {
        private var products: List<Product> = emptyList()
        fun setProductList(products: List<Product>): Builder {
            this.products = products
            return this
        }
        /**
         * The library refuses an empty product list, while this stub accepts one.
         */
        fun build() = QueryProductDetailsParams(products)
    }

    class Product(val productId: String, val productType: String) {
        companion object {
            fun newBuilder() = Builder()
        }

        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String): Builder {
                this.productId = productId
                return this
            }
            fun setProductType(productType: String): Builder {
                this.productType = productType
                return this
            }
            fun build() = Product(productId, productType)
        }
    }
}

class BillingFlowParams(
    /** The product bought: the SkuDetails' sku or the first ProductDetails' id. */
    val productId: String,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?
) {
    companion object {
        fun newBuilder() = Builder()
    }

    class Builder {
        private var productId = ""
        private var accountId: String? = null
        private var profileId: String? = null
        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            productId = skuDetails.sku
            return this
        }
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>): Builder {
            productId = list[0].productDetails.productId
            return this
        }
        fun setObfuscatedAccountId(id: String): Builder {
            accountId = id
            return this
        }
        fun setObfuscatedProfileId(id: String): Builder {
            profileId = id
            return this
        }
        /**
         * The library throws when no product details were set. Here productId stays empty.
         */
        fun build() = BillingFlowParams(productId, accountId, profileId)
    }

    class ProductDetailsParams(val productDetails: ProductDetails) {
        companion object {
            fun newBuilder() = Builder()
        }

        class Builder {
            private var productDetails: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails): Builder {
                this.productDetails = productDetails
                return this
            }
            fun build() = ProductDetailsParams(productDetails!!)
        }
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    companion object {
        fun newBuilder() = Builder()
    }

    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String): Builder {
            this.token = token
            return this
        }
        /**
         * The library throws when no purchase token was set. This stub builds with an empty token.
         */
        fun build() = AcknowledgePurchaseParams(token)
    }
}

class ConsumeParams(val purchaseToken: String) {
    companion object {
        fun newBuilder() = Builder()
    }

    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String): Builder {
            this.token = token
            return this
        }
        /**
         * As with acknowledging, the library requires a token here, but this stub allows an empty
         * one.
         */
        fun build() = ConsumeParams(token)
    }
}
